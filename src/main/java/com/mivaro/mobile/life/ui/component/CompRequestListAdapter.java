/*
 * Loads a list page by page through a Request and shows the parsed rows, switching an empty view
 * and a footer between loading, retry and no-data states. loadContent posts the request. The
 * onParseOver and onParseError callbacks record paging and error state, then send message codes to
 * mHandler. On the adapter's thread, mHandler merges the new page into mContentList, updates both
 * views and calls notifyDataSetChanged. onScroll starts the next page once the footer row becomes
 * the last visible row. mSyncLock guards the lists that the parse callback writes while getView
 * and getItem read them.
 */
package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter基类，封装了异步请求，自定运行在后台线程，自定更新UI线程
 */
public abstract class CompRequestListAdapter extends BaseAdapter
		implements IJSONParseOverListener, AbsListView.OnScrollListener {

	private static final String TAG = "CompRequestListAdapter";
	/**
	 * setGetDataSuccess increments this after each page that returns rows. While it is 1, errors
	 * and empty results change the empty view rather than the footer.
	 */
	protected int mCurrentPage = 1;// 刚加载第一页数据时mCurrentPage=1,加载完第一页数据后mCurrentPage=2
	/**
	 * Set only by setCurrentPage from onScroll; nothing in this class reads it.
	 */
	protected int mCurrentVisablePage;
	/**
	 * Starting at MAX_VALUE lets the page checks in loadContent and onScroll pass until the first
	 * page's count is known.
	 */
	protected int mTotalPage = Integer.MAX_VALUE;// 初始化为最大值，获取页总数后会更新
	protected LayoutInflater mInflater;
	private ListView mListView;
	private final Context mContext;
	private Request mCurrentReqeust;
	private View mEmptyView;
	private View mFootView;
	private List<Map<String, JSONDataHolder>> mContentList;// 主要数据的来源
	/**
	 * Holds only the latest page, from addDataBackground until the JSON_PARSE_OVER message appends
	 * it to mContentList.
	 */
	private List<Map<String, JSONDataHolder>> mTempList;// 当次请求加载的数据集
	private List<Map<String, JSONDataHolder>> mGetList;// 当次请求原始的数据集
	/**
	 * Replaced with the whole parsed map on each successful page; getStringInJSONPacel reads from
	 * it.
	 */
	private HashMap<String, JSONDataHolder> mCurrentJsonParcel;// 请求成功后返回的KV对
	private boolean isRefresh;// 是否是刷新
	/**
	 * Set true just before httpPost and cleared by both parse callbacks. The retry clicks,
	 * refreshAll and onScroll refuse to start a load while it is set.
	 */
	private boolean isLoading;// 是否正在加载数据
	/**
	 * While set, onScroll stops loading more pages; the next loadContent that gets past its checks
	 * clears it.
	 */
	private boolean isRequestError;// 是否请求失败
	/**
	 * Measured once in initFootView; a top padding of minus this height hides the footer without
	 * removing it from the list.
	 */
	private int mFooterViewHight;// 脚部隐藏的高度
	/**
	 * Items drawn per row. getCount divides by it, and onScroll subtracts it from the view's
	 * count.
	 */
	protected int listRow = 1; // 几列（调gridview给listView赋值使用）
	/**
	 * Created in the constructor so that finalize can log the constructor's stack trace.
	 */
	private RuntimeException mLeakedException;// 内存泄露记录
	private final Object mSyncLock = new Object();// 同步锁

	/**
	 * 接收底层线程的消息并更新UI
	 */
	private final Handler mHandler = new Handler() {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that built the adapter,
			// so every view change below runs there.
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_EMPTY_VIEW_TORETRY:// 加载异常，重试
				updateEmptyView(View.INVISIBLE, View.VISIBLE, View.GONE);
				setRefreshResult(false);
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_EMPTY_VIEW_TOLOADING:// 加载中
				updateEmptyView(View.VISIBLE, View.INVISIBLE, View.GONE);
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOLOADING:// 加载更多中
				makeFootToLoading();
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TORETRY:// 加载更多重试
				makeFootToRetry();
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOHIDE:// 隐藏脚部
				// Hides the footer only while it is attached and still shown, so repeated hide
				// messages change nothing.
				if (mFootView != null && mListView.getFooterViewsCount() > 0
						&& mFootView.getPaddingTop() == 0) {
					mListView.setFooterDividersEnabled(false);
					mFootView.setPadding(0, -mFooterViewHight, 0, 0);
				}
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_JSON_PARSE_OVER:// 通知数据更新
				synchronized (mSyncLock) {
					// This block can only run after onParseOver has released the lock, so
					// mCurrentPage has already been incremented. A value of 2 therefore means page
					// 1 was just parsed, and its rows replace the old ones.
					if (isRefresh || mCurrentPage == 2) {
						mContentList.clear();
					}
					if (mContentList != null && mTempList != null) {
						mContentList.addAll(mTempList);
						// Subclasses receive only the rows of the page just loaded, not the whole
						// list.
						getCurrentListData(mTempList);
						setRefreshResult(true);
					}
				}
				notifyDataSetChanged();
				break;
			// Sent when page 1 returns a non-zero errorCode: old rows are dropped and the retry
			// panel is shown.
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_JSON_PARSE_OVER_WITHOUT_DATA:// 无数据重试
				mContentList.clear();
				notifyDataSetChanged();
				updateEmptyView(View.INVISIBLE, View.VISIBLE, View.GONE);
				setRefreshResult(false);
				break;
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_COMPONENT_ERROR:// 组件错误
				LogX.e("", "-------------------组件错误-------------------");
				break;
			// Sent when page 1 succeeds with no rows: the list is emptied and only the no-data
			// panel is shown.
			case SuningLifeHandleMessage.MSG_COMP_REQUEST_NO_DATA:// 后台返回空
				mContentList.clear();
				setRefreshResult(true);
				notifyDataSetChanged();
				updateEmptyView(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 异步请求Adapter构造函数
	 * 
	 * @param listView
	 *            ListView控件
	 */
	public CompRequestListAdapter(ListView listView) {
		// Requires a ListView that already has a parent ViewGroup, because the empty view is
		// inserted into that parent.
		if (listView == null) {
			throw new NullPointerException("CompRequestListAdapter : listView is null!");
		}
		mListView = listView;
		mContext = listView.getContext();
		mInflater = LayoutInflater.from(mContext);
		mContentList = new ArrayList<Map<String, JSONDataHolder>>();
		mTempList = new ArrayList<Map<String, JSONDataHolder>>();
		mGetList = new ArrayList<Map<String, JSONDataHolder>>();
		mCurrentJsonParcel = new HashMap<String, JSONDataHolder>();
		// Any empty view set earlier is taken out of the layout, because this adapter installs its
		// own.
		View emptyView = listView.getEmptyView();
		if (emptyView != null) {
			((ViewGroup) listView.getParent()).removeView(emptyView);
		}
		initEmptyView(listView);
		// The list's tag holds the footer added by a previous adapter on the same ListView, so
		// that footer is removed before a new one is added.
		if (listView.getTag() instanceof View) {
			listView.removeFooterView((View) listView.getTag());// 防止两次setAdapter，有两个footer
		}
		initFootView(listView);
		listView.setTag(mFootView);
		mLeakedException = new IllegalStateException(
				"The CompRequestListAdapter created and never closed");// 内存泄露记录
		listView.setFadingEdgeLength(0);// 去掉listView滚动到顶部和底部时的黑边
	}

	/**
	 *  初始化emptyView
	 * @param listView
	 */
	private void initEmptyView(ListView listView) {
		// Inflated with no parent; layout params are supplied when the view is added to the list's
		// parent below.
		mEmptyView = mInflater.inflate(R.layout.component_comp_list_empty_view, null);
		EmptyViewHolder emptyViewHolder = new EmptyViewHolder();
		emptyViewHolder.emptyViewLoading = (LinearLayout) mEmptyView.findViewById(R.id.llCompRequestEmptyViewLoading);
		emptyViewHolder.emptyViewRetry = (LinearLayout) mEmptyView.findViewById(R.id.llCompRequestEmptyViewRetry);
		emptyViewHolder.emptyViewRetryBtn = (Button) mEmptyView.findViewById(R.id.btnCompRequestEmptyView);
		emptyViewHolder.emptyViewNoData = (LinearLayout) mEmptyView.findViewById(R.id.emptyViewNoData);
		// 添加自定义的无数据布局
		View noDataView = getNoDataView(mContext);
		emptyViewHolder.emptyViewNoData.addView(noDataView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyViewHolder.emptyViewRetryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps while a request is running or before any request exists.
				// loadContent(true) then reposts the same request instead of calling getRequest.
				if(!isLoading && mCurrentReqeust != null) {
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_EMPTY_VIEW_TOLOADING);
					loadContent(true);
				}
			}
		});
		mEmptyView.setTag(emptyViewHolder);
		// Finds the list's index in its parent and inserts the empty view there, just before the
		// list. If the list is not found, the index stays 0.
		int index=0;
		int viewCount = ((ViewGroup) listView.getParent()).getChildCount();
		for (int i = 0; i < viewCount; i++) {
			if (((ViewGroup) listView.getParent()).getChildAt(i) == listView) {
				index = i;
				break;
			}
		}
		((ViewGroup) listView.getParent()).addView(mEmptyView, index, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// ListView shows this view whenever the adapter's count is 0.
		listView.setEmptyView(mEmptyView);
	}

	/**
	 *  初始化footView
	 * @param listView
	 */
	private void initFootView(ListView listView) {
		mFootView = mInflater.inflate(R.layout.component_comp_list_foot_view,null);
		FootViewHolder footViewHolder = new FootViewHolder();
		footViewHolder.pbFootView = (ProgressBar) mFootView.findViewById(R.id.pbCompRequestFootView);
		footViewHolder.tvFootViewLoadingTips = (TextView) mFootView.findViewById(R.id.tvCompRequestFootViewLoadingTips);
		footViewHolder.tvFootViewRetryTips = (LinearLayout) mFootView.findViewById(R.id.tvCompRequestFootViewRetryTips);
		footViewHolder.tvFootViewRetryTips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading && mCurrentReqeust != null) {
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOLOADING);
					loadContent(true);
				}
			}
		});
		mFootView.setTag(footViewHolder);
		mFootView.setOnClickListener(null);
		// Measured before layout so the height is known for the negative-padding hide.
		FunctionUtils.measureView(mFootView);
		mFooterViewHight = mFootView.getMeasuredHeight();
		listView.addFooterView(mFootView);
	}

	/**
	 *  更新emptyview状态
	 */
	public void updateEmptyView(int pdVisible, int btnVisible, int noDataVisible) {
		// Depends on initEmptyView having stored the holder in the view's tag.
		EmptyViewHolder eh = (EmptyViewHolder) mEmptyView.getTag();
		eh.emptyViewLoading.setVisibility(pdVisible);
		eh.emptyViewRetry.setVisibility(btnVisible);
		eh.emptyViewNoData.setVisibility(noDataVisible);
	}

	/**
	 *  改变脚布为加载中状态
	 */
	private void makeFootToLoading() {
		FootViewHolder fh = (FootViewHolder) mFootView.getTag();
		// Undoes the negative-padding hide before showing the loading state.
		if (0 != mFootView.getPaddingTop()) {
			mListView.setFooterDividersEnabled(true);
			mFootView.setPadding(0, 0, 0, 0);
		}
		fh.pbFootView.setVisibility(View.VISIBLE);
		fh.tvFootViewLoadingTips.setVisibility(View.VISIBLE);
		fh.tvFootViewRetryTips.setVisibility(View.GONE);
	}

	/**
	 *  改变脚布为重试状态
	 */
	private void makeFootToRetry() {
		FootViewHolder fh = (FootViewHolder) mFootView.getTag();
		if (0 != mFootView.getPaddingTop()) {
			mListView.setFooterDividersEnabled(true);
			mFootView.setPadding(0, 0, 0, 0);
		}
		fh.pbFootView.setVisibility(View.GONE);
		fh.tvFootViewLoadingTips.setVisibility(View.GONE);
		fh.tvFootViewRetryTips.setVisibility(View.VISIBLE);
	}

	/**
	 *  加载当前页数据
	 *  @param isRetry
	 */
	public void loadContent(boolean isRetry) {
		// 当页面重新加载数据时，页面布局可能会改变，所以要清除emptyView和footerView
			isRefresh = getIsRefresh();
		// On page 1 the footer is hidden. Unless a pull-to-refresh is running, the old rows are
		// cleared and the empty view shows loading.
		if (mCurrentPage == 1) {
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOHIDE);
			if (!isRefresh) {
				updateEmptyView(View.VISIBLE, View.INVISIBLE, View.GONE);// emptyView进入加载状态
				mContentList.clear();
				notifyDataSetChanged();
			}
		}
		// If a request is already running, a refresh call is ended at once as failed.
		if(isLoading) {// 检查是否正在请求数据
			if (isRefresh) {
				setRefreshResult(false);
			}
		} else if (mCurrentPage > mTotalPage) {// 加载越页越多，不允许加载
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOHIDE);
		} else {
			LogX.e("page", "当前页-----------"+mCurrentPage);
			LogX.e("page", "总页数-----------"+mTotalPage);
			isLoading = true;
			isRequestError = false;// 初始化肯定没有错误
			// A retry reposts the last request, while a normal load asks the subclass for a new
			// Request for the current page.
			if (isRetry) {
				mCurrentReqeust.httpPost();
			} else {
				mCurrentReqeust = getRequest();// 获取的request有可能为空
				if (mCurrentReqeust == null) {// 空request运行的话会报npe
					LogX.e("", "获取的请求request为null");
					isLoading = false;
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_COMPONENT_ERROR);
				} else {
					mCurrentReqeust.httpPost();
				}
			}
		}
	}

	/**
	 *  清楚集合数据的方法
	 */
	public void destory() {
		// Empties the shared lists under the same lock that getView and the handler use.
		synchronized (mSyncLock) {
			if (mContentList != null) {
				mContentList.clear();
			}
			if (mTempList != null) {
				mTempList.clear();
			}
			if (mCurrentJsonParcel != null) {
				mCurrentJsonParcel.clear();
			}
		}
	}
	
	/**
	 * 获取String
	 * @param str key
	 * @return String 
	 */
	public String getStringInJSONPacel(String str) {
		// Returns null when the key is absent from the last successful response.
		String value = null;
		if (mCurrentJsonParcel
				.containsKey(str)) {
			 value = mCurrentJsonParcel.get(str)
					.getString();
		}
		return value;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mContentList.size() > 0) {
			// Rows are items divided by listRow, rounded up: 7 items with listRow 2 give ceil(3.5)
			// = 4 rows.
			count = (int) Math.ceil(mContentList.size() / (float) listRow);
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		// The position is used directly as an index into mContentList.
		synchronized (mSyncLock) { // 防止遍历list时更新list，如果不加线程锁会抛出异常
			return mContentList.get(position);
		}
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (mSyncLock) {// 防止遍历list时更新list，如果不加线程锁会抛出异常
			View view = null;
			// An exception from the subclass's row view is logged and replaced by a blank View, so
			// getView does not return null.
			try {
				view = getAdapterView(position, convertView, parent);
			} catch (Exception e) {
				LogX.e(this, "ComRequestListAdapter Get Exception");
				LogX.je(this, e);
				mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_COMP_REQUEST_COMPONENT_ERROR);
				view = new View(mContext);//为了防止view为null，导致app crash
			}
			return view;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		setCurrentPage(firstVisibleItem);
		if(mListView instanceof RefreshListView) {
			((RefreshListView)mListView).setmFirstVisibleItem(firstVisibleItem);
		}
		//是否正在下拉刷新，是否正在加载，是否请求失败，是否滑动到最后一投
		if (!isRefresh && !isLoading && !isRequestError && view.getLastVisiblePosition() == view
				.getCount() - listRow
				&& mCurrentPage <= mTotalPage) {
			loadContent(false);// 获取下一页数据
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		LogX.d(this, "--------------finalize()-------------");
		// Logs the constructor's stack trace and empties the lists.
		if (mLeakedException != null) {
			LogX.je("CompRequestListAdapter", mLeakedException);
			destory();
		}
		super.finalize();
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		// Cleared before the lock is taken, so a retry tap can start a new request once the UI
		// shows retry.
		isLoading = false;// 请求完毕，解锁
		synchronized (mSyncLock) {
			// Any errorCode other than "0" is treated as a failed request.
			if (!"0".equals(jsonParcel.get(
					"errorCode").getString())) {// 不是0的话，就是网络异常(不为0可能有很多种情况造成的网络错误)
				isRequestError = true;
				if (mCurrentPage == 1) {
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_JSON_PARSE_OVER_WITHOUT_DATA);
				} else {// 不是第一次加载，显示加载更多异常状态
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TORETRY);
				}
				// The toast is posted to mHandler so that it runs on the adapter's thread.
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, R.string.get_nodata, Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else {// 解析成功
				isRequestError = false;
				if (mCurrentPage == 1) {// 第一次加载数据
					// The total item count is read only on page 1; 45 items with a page size of 20
					// give ceil(2.25) = 3 pages.
					int numberFound = Integer.parseInt(jsonParcel
							.get(getTotalPageKey()).getString());// 获取总条数
					// 保证每页加载pageSize条，总页数mTotalPage =
					// Math.ceil(numberFound/pageSize)
					mTotalPage = (int) Math.ceil((double) numberFound
							/ (double) getPageSize());
				}
				mCurrentJsonParcel.clear();
				String mJSONListKeyName = getJSONListKeyName();
				// 获取返回数据的key，若为null则请求有误
				if (mJSONListKeyName != null) {
					mCurrentJsonParcel.putAll(jsonParcel);
					mGetList.clear();
					// mGetList now refers to the parsed list itself, so the earlier clear did not
					// touch this data.
					if(jsonParcel.containsKey(mJSONListKeyName) && jsonParcel.get(mJSONListKeyName) != null) {
						mGetList = jsonParcel.get(mJSONListKeyName).getList();
					}
				} else {
					// Without a list key there is no data, so this branch falls through to the
					// no-data or footer-retry message below.
					mGetList = new ArrayList<Map<String, JSONDataHolder>>();
					updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_COMPONENT_ERROR);
				}
				if (mGetList != null && mGetList.size() > 0) {
					addDataBackground(mGetList);// 有数据返回
					setGetDataSuccess();
				} else {// 没有数据返回
					if (mCurrentPage == 1){
						updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_NO_DATA);
					} else {
						updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TORETRY);
					}
				}
			}
		}
	}

	/**
	 * 把主数据添加到子容器中
	 * 
	 * @param list
	 */
	private void addDataBackground(List<Map<String, JSONDataHolder>> list) {
		// Filled inside onParseOver's lock, so the handler cannot read mTempList while it is being
		// refilled.
		if (!mTempList.isEmpty()) {
			mTempList.clear();
		}
		mTempList.addAll(list);
		mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_COMP_REQUEST_JSON_PARSE_OVER);
	}

	@Override
	public void onParseError(int errorCode, String why) {// 主数据请求失败回调
		LogX.e(this, "errorCode: " + errorCode);
		isRequestError = true;
		// Cleared before the retry view is shown, as in onParseOver, so that a tap on it starts the
		// retry.
		isLoading = false;
		// Page 1 shows the retry panel in the empty view; later pages show retry in the footer.
		if (mCurrentPage == 1) {// 第一页，emptyView重试
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_EMPTY_VIEW_TORETRY);
		} else {// 不是第一页，底部加载更多重新（重试）
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TORETRY);
		}
	}

	/**
	 * 请求成功后统一处理逻辑
	 */
	public void setGetDataSuccess() {
		// With mTotalPage 3, after page 3 the footer hides and mCurrentPage becomes 4, so
		// loadContent stops at its page check.
		if (mCurrentPage == mTotalPage) {// 当前页数等于总页数时，隐藏footView
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOHIDE);
		} else {
			updateUi(SuningLifeHandleMessage.MSG_COMP_REQUEST_FOOT_VIEW_TOLOADING);
		}
		mCurrentPage++;
	}

	public void resetPage() {
		// Together with loadContent this restarts paging; the page count is read again from the
		// next page-1 response.
		mCurrentPage = 1;
		mTotalPage = Integer.MAX_VALUE;
	}

	/** * 将消息发给主线程更新UI */
	private void updateUi(int what) {
		mHandler.sendEmptyMessage(what);
	}

	/**
	 * 设置刷新控件状态
	 * 
	 * @param isSuccess
	 */
	public void setRefreshResult(boolean isSuccess) {
		// Calls refreshFinish once for each refresh, then clears the flag so later results do not
		// report it again.
		if (isRefresh) {
			refreshFinish(isSuccess);
			isRefresh = false;
		}
	}

	/**
	 * 获取Map中Value的值。若没有则返回null
	 * 
	 * @param map
	 * @param key
	 */
	public String getMapValueByKey(Map<String, JSONDataHolder> map, String key) {
		// Returns null for a missing key.
		return map.containsKey(key) ? map.get(key).getString() : null;
	}

	public boolean getIsLoading() {
		return isLoading;
	}

	/**
	 * 根据第一个可见项计算当前可见页
	 * 
	 * @param firstVisableItem
	 */
	private void setCurrentPage(int firstVisableItem) {
		int pageSize = getPageSize();
		// The item index plus 3 is divided by the page size and rounded up. With a page size of
		// 20, first item 17 gives ceil(20/20) = 1 and first item 18 gives ceil(21/20) = 2.
		mCurrentVisablePage = (int) Math.ceil((double) (firstVisableItem + 3) / pageSize);
	}

	public abstract void getCurrentListData(
			List<Map<String, JSONDataHolder>> currentList);

	public abstract String getJSONListKeyName();

	public abstract View getAdapterView(int position, View convertView,
			ViewGroup parent);

	public abstract Request getRequest();

	public abstract String getTotalPageKey();

	public abstract int getPageSize();

	public abstract void setAdapterRefresh();

	public abstract boolean getIsRefresh();

	public abstract View getNoDataView(Context context);

	public abstract void refreshFinish(boolean isSuccess);

	@Override
	public void sendRequest(String... args) {

	}

	/**
	 * 刷新
	 */
	public void refreshAll() {
		// A refresh during a running load is only logged; otherwise paging restarts from page 1.
		if(!isLoading) {
			resetPage();
			loadContent(false);
		} else {
			LogX.e(this, "request is loading...");
		}
	}

	/**
	 * Stored in the empty view's tag so that updateEmptyView can reach its panels without lookups.
	 */
	public static final class EmptyViewHolder {
		LinearLayout emptyViewLoading;
		LinearLayout emptyViewRetry;
		Button emptyViewRetryBtn;
		LinearLayout emptyViewNoData;
	}

	public static final class FootViewHolder {
		ProgressBar pbFootView;
		TextView tvFootViewLoadingTips;
		// RetryTips：加载更多重试
		LinearLayout tvFootViewRetryTips;
	}
}
