/*
 * Shows a pull-to-refresh list of commercial entries inside CommercialListActivity, filtered by
 * three tabs: area (two levels), category (two levels) and sort order. onCreateView runs
 * setWrapperView, initComponent, initTab and initListData in that order, because initTab copies
 * the filter data from SuningLifeApplication and sets mIsShowNear, and initListData then reads
 * both to build the first request from the activity's intent extras. Tapping a tab opens a
 * CompTabFragment popup with that tab's name lists. Its fragmentCallBack stores the chosen left
 * and right positions in the two position arrays, relabels the tab and sends a new search through
 * CommercialListAdapter. mFliterSection, isFragmentRemove and the static
 * CommercialListActivity.isTabFragmentOpen together track whether a popup is showing, and an enter
 * animation reveals the screen while back presses or a drag message finish the activity.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialListDataBean;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialListAdapter;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.CompTabFragment;
import com.mivaro.mobile.life.widgets.HorizontalScrollFrameLayout;
import com.mivaro.mobile.life.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives the popup's selection and removal callbacks from CompTabFragment and the activity's
 * back-press hook.
 */
public class CommercialListFragment extends Fragment implements CompTabFragment.TabFragmentListener,
		CommercialListActivity.IBackPressed {
	/** tab栏位置 */
	private final static int ADDRESS_POSITION = 0;
	/**
	 * SORT_POSITION indexes the category tab and ORDER_POSITION the sort-order tab, in mTabText,
	 * mTabLayout and both position arrays.
	 */
	private final static int SORT_POSITION = 1;
	private final static int ORDER_POSITION = 2;
	/**
	 * Value of mFliterSection while no popup is open; setTabSelectBackground then highlights no
	 * tab.
	 */
	private final static int NO_POSITION = -1;
	/** 每页请求条目数 */
	private static final String PAGE_SIZE = "12";
	/** 搜索页请求页面id */
	private String mAddressId;
	/** 搜索页请求分类id */
	private String mCatagoryId;
	/** 当前城市id */
	private String mCityId;
	/** 纬度 */
	private String mLatitude;
	/** 经度 */
	private String mLongitude;
	/** 半径 */
	private String mRadius;
	/** popwindow类型的tab选择的position */
	private int[] mLeftListPostitonArray = new int[3];
	/**
	 * Per tab, the left array holds the first-level index and the right array the second-level
	 * index into the filter lists; for the order tab only the right entry is read, as the index
	 * into mSortList. All zeros selects the first entry of every list.
	 */
	private int[] mRightListPositionArray = new int[3];

	/** fragmenttransction的管理类 */
	private FragmentTransaction mFragmentTransaction;

	/** 具体业务实现变量 */
	private RefreshListView mLvCommercialList;
	/**
	 * Created in initListData with mHandler; it loads the pages and also serves as the list's
	 * scroll listener.
	 */
	private CommercialListAdapter mCommercialAdapter;
	/**
	 * Holds the bean of the last clicked row, whose branchId is passed to the detail screen.
	 */
	private CommercialListDataBean mDataBean;

	/** Tab下拉展开处理 */
	protected boolean isFragmentRemove = true;
	/** 当前 fragment */
	private CompTabFragment mFliterFragment;

	/** 线性布局实现的三个tab按扭 */
	private LinearLayout[] mTabLayout;
	/** tab 上显示的文字 */
	private TextView[] mTabText = new TextView[3];

	/** 第几个tab项被点击，用来指定显示的fragment对应开始定位位置 */
	private int mFliterSection = -1;
	/** 以下是 显示供用户选择的数据 */
	public Map<String, List<String>> mAddressMap = new HashMap<String, List<String>>(); // 地址筛选数据
	/**
	 * Name-only mirrors of the TabFilterItem lists, built in initFliterData for the popup; index i
	 * in a mirror names the item at index i in its result list, so one pair of positions addresses
	 * both.
	 */
	public List<String> mAddressList = new ArrayList<String>();// 左侧实现定位功能数据
	public Map<String, List<String>> mCatogoryMap = new HashMap<String, List<String>>(); // 分类筛选数据
	public List<String> mCatogoryList = new ArrayList<String>();// 左侧实现定位功能数据
	/**
	 * Filter items with ids, copied from SuningLifeApplication; each map is keyed by a first-level
	 * item's name and holds that item's second-level items.
	 */
	public Map<String, List<TabFilterItem>> mAddressMapResult = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mAddressListResult = new ArrayList<TabFilterItem>();
	public Map<String, List<TabFilterItem>> mCatogoryMapResult = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mCatogoryListResult = new ArrayList<TabFilterItem>();
	/** 排序 */
	public List<String> mSortList = new ArrayList<String>();
	/** Actvity的根view */
	private View mContentView;
	/** 具体业务变量 */
	private Button mBtnBack, mBtnMap;
	/** 列表顶部热词布局及实例变量 */
	private TextView mSearchInput, mHistoryTip;
	/** 热词布局动画 */
	private TranslateAnimation mHidenAnimation, mShowAnimation;

	/** 商圈列表界面的根对象 */
	private HorizontalScrollFrameLayout mWrapperLayout;
	/** 判断是附近还是商区以及分类 */
	private boolean mIsShowNear;
	/** 动画 */
	private Animation mAnimActIn, mAnimActOut;
	/**
	 * 静态方法得到fragment对象实例
	 */
	public static CommercialListFragment newInstance(Bundle b) {
		CommercialListFragment f = new CommercialListFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.activity_commercial_list,
				null);
		setWrapperView(mContentView);
		// initComponent must precede initListData, which builds the adapter around
		// mLvCommercialList, and initTab must also precede it because initFliterData sets
		// mIsShowNear and fills the lists that setTabSelect reads.
		initComponent();
		initTab();
		initListData();
		return mContentView;
	}

	/**
	 * 设置及初始化渐显及拖动退出处理
	 * 
	 * @param view
	 */
	private void setWrapperView(View view) {
		// 包括打开Activity时渐显和退出Activity时渐隐的两个部分
		mWrapperLayout = (HorizontalScrollFrameLayout) view
				.findViewById(R.id.sliding_wrapper);
		// 设置不可见直到动画开始
		mWrapperLayout.setVisibility(View.INVISIBLE);
		// The wrapper stays invisible until the enter animation starts, so the screen does not
		// show before it slides in.
		mAnimActIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_act_in);
		mAnimActIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 设置可见
				mWrapperLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mAnimActOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_act_out);
		mAnimActOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画完成，退出Activity
				getActivity().finish();
			}
		});
		// Posting defers the enter animation until the view has been attached and laid out.
		view.post(new Runnable() {
			@Override
			public void run() {
				mWrapperLayout.startAnimation(mAnimActIn);
			}
		});
		// The wrapper sends MSG_EXIT_APP through this handler when a drag passes its threshold;
		// the activity then finishes at once, without the exit animation.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == HorizontalScrollFrameLayout.MSG_EXIT_APP) {
					// 拖动达到阈值，退出Activity
					getActivity().finish();
				} else {
					super.handleMessage(msg);
				}
			}
		};
		mWrapperLayout.setHandler(h);
	}

	/** 获得请求参数及在三个筛选项上的位置 */

	void initListData() {
		// Coordinates are kept only when both are non-zero; otherwise they stay null and near-mode
		// requests carry no position.
		mCityId = SuningLifeApplication.getInstance().selectedCityId;
		if (SuningLifeApplication.getInstance().localLatitude != 0
				&& SuningLifeApplication.getInstance().localLongitude != 0) {
			mLatitude = String
					.valueOf(SuningLifeApplication.getInstance().localLatitude);
			mLongitude = String
					.valueOf(SuningLifeApplication.getInstance().localLongitude);
		}
		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("addressId")) {
			mAddressId = intent.getStringExtra("addressId");
		}
		String radius = null;
		// Only a category extra sets the default radius of 1000, and only in near mode; without
		// that extra the radius stays null even in near mode.
		if (intent.hasExtra("catagoryId")) {
			mCatagoryId = intent.getStringExtra("catagoryId");
			// 附近模式下使用默认半径
			if (mIsShowNear) {
				radius = "1000";
			} else {
				radius = null;
			}
		}
		// Without an address id, the radius is matched against the area ids, because the children
		// under 附近 use their id as the radius in sendRequestWithParams; radius "1000" thus selects
		// the child whose id is "1000", if one exists.
		if (mAddressId != null) {
			setTabSelect(mAddressId, mCatagoryId);
		} else {
			setTabSelect(radius, mCatagoryId);
		}
		mCommercialAdapter = new CommercialListAdapter(mLvCommercialList,
				getActivity(), mHandler, true);
		// The first request always uses sort type "0" and sends the intent's address id as the
		// first-level address, with no second-level id.
		if (mIsShowNear) {
			mCommercialAdapter.setSearchParams(mCityId, mLatitude, mLongitude,
					radius, "0", PAGE_SIZE, null, mAddressId, null, mCatagoryId);
		} else {
			mCommercialAdapter.setSearchParams(mCityId, null, null, null, "0",
					PAGE_SIZE, null, mAddressId, null, mCatagoryId);
		}
		// 知名商家列表
		updateAdapter(mCommercialAdapter, false);
	}

	void initComponent() {
		mLvCommercialList = (RefreshListView) mContentView
				.findViewById(R.id.lvCommercialList);
		mBtnBack = (Button) mContentView.findViewById(R.id.btn_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnMap = (Button) mContentView.findViewById(R.id.btn_map);
		mSearchInput = (TextView) mContentView
				.findViewById(R.id.tv_title_search);
		mSearchInput.setHint(R.string.search_commercial);

		mHistoryTip = (TextView) mContentView
				.findViewById(R.id.commercial_list_tv_history_tip);
		// The slide distance is the height declared in the tip's layout params; both animations
		// run 1000 ms and keep their end position.
		final int height = mHistoryTip.getLayoutParams().height;
		mHidenAnimation = new TranslateAnimation(0, 0, -height, 0);
		mHidenAnimation.setDuration(1000);
		mHidenAnimation.setFillAfter(true);
		mShowAnimation = new TranslateAnimation(0, 0, 0, -height);
		mShowAnimation.setFillAfter(true);
		mShowAnimation.setDuration(1000);

		mLvCommercialList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CommercialDetailActivity.class);
				// The clicked position is one ahead of the index into the bean list, so list
				// position 1 opens bean 0.
				mDataBean = mCommercialAdapter
						.getmDataBeanList().get(position - 1);
				
				intent.putExtra("branchId", mDataBean.branchId);
				intent.putExtra("fromActivity", "CommercialListFragment");
				// Request code 0 is the one onActivityResult acts on.
				startActivityForResult(intent, 0);
			}
		});

		mSearchInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 1、不展开
				removeFragment();

				Intent intent = new Intent(
						CommercialListFragment.this.getActivity(),
						CommercialSearchActivity.class);
				// Near mode is sent as 0 and other modes as 1, the same encoding initFliterData
				// reads from the isShowNear extra.
				intent.putExtra("isShowNear", mIsShowNear ? 0 : 1);
				getActivity().startActivity(intent);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentBackPressed();
			}
		});
		mBtnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map page opens only with at least one loaded row and no load in progress;
				// otherwise a toast says why it does not open.
				if (mCommercialAdapter.getmDataBeanList().size() == 0) {
					Toast.makeText(getActivity(), "列表无数据，无法进入地图页", Toast.LENGTH_SHORT).show();
				} else if (!mCommercialAdapter.getIsLoading()) {
					((CommercialListActivity) getActivity())
							.setmMapData(mCommercialAdapter.getMapData());
					((CommercialListActivity) getActivity()).flipOver();
				} else {
					Toast.makeText(getActivity(), "列表正在加载中，无法进入地图页", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mLvCommercialList
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reuses the current search parameters and only marks the
						// adapter as refreshing before loading.
						updateAdapter(mCommercialAdapter, true);
					}
				});
	}

	/**
	 * 供不同的适配器切换使用
	 * 
	 * @param adapter
	 *            适配器
	 * @param isRefresh
	 *            是否是下拉刷新触发的
	 */
	private void updateAdapter(CompRequestListAdapter adapter,
			boolean isRefresh) {
		// 更新列表数据
		if (mLvCommercialList.getAdapter() == null) {
			// The adapter and scroll listener are set only on the first call, since every caller
			// passes the same adapter; later calls just reload it.
			mLvCommercialList.setAdapter(adapter);
			mLvCommercialList.setOnScrollListener(adapter);
		}
		if (isRefresh) {
			adapter.setAdapterRefresh();
		}
		adapter.loadContent(false);
	}

	/** 这两个方法用到，筛选项初始化部分的代码 */

	protected void initTab() {
		// Tab views must be found before listeners are attached, and the filter data must be
		// filled before anything calls updateUI.
		initTabComponent();
		setTabListener();
		initFliterData();
	}

	/** 动态设定 tab 选择 */

	public void setTabSelect(String addressId, String catagoryId) {
		// 确保每次在调用这个方法前，tab 显示的文字内容已经加载进去
		// 清空数组
		mLeftListPostitonArray = new int[3];
		// Every call resets all three tabs to their first entries before looking up the ids, so a
		// selection from an earlier call is lost; the updateUI calls below relabel the tabs with
		// those first entries.
		mRightListPositionArray = new int[3];
		// 首先更新一次 再显示文字 其中包含了数据的初始化
		updateUI(ORDER_POSITION);
		updateUI(ADDRESS_POSITION);
		updateUI(SORT_POSITION);
		// An id is matched first against a first-level item, which selects child index 0, then
		// against that item's children, and the search stops at the first hit. Example: an id
		// found as the second child of the third area gives left 2 and right 1. If nothing
		// matches, the first entries stay selected. Every first-level name needs a list in the
		// result map for the child lookup.
		if (addressId != null) {
			boolean isFind = false;
			for (TabFilterItem item : mAddressListResult) {
				// 找第一层
				if (addressId.equals(item.id)) {
					mLeftListPostitonArray[ADDRESS_POSITION] = mAddressListResult
							.indexOf(item);
					mRightListPositionArray[ADDRESS_POSITION] = 0;
					updateUI(ADDRESS_POSITION);
					break;
				} else {
					// 找第二层
					for (TabFilterItem itemSec : mAddressMapResult.get(item.name)) {
						if (addressId.equals(itemSec.id)) {
							isFind = true;
							mLeftListPostitonArray[ADDRESS_POSITION] = mAddressListResult
									.indexOf(item);
							mRightListPositionArray[ADDRESS_POSITION] = mAddressMapResult
									.get(item.name).indexOf(itemSec);
							updateUI(ADDRESS_POSITION);
							break;
						}
					}
					if (isFind) {
						break;
					}
				}
			}
		}

		// Categories are located in the same two-level way as areas.
		if (catagoryId != null) {
			boolean isFind = false;
			for (TabFilterItem item : mCatogoryListResult) {
				// 找第一层
				if (catagoryId.equals(item.id)) {
					mLeftListPostitonArray[SORT_POSITION] = mCatogoryListResult
							.indexOf(item);
					mRightListPositionArray[SORT_POSITION] = 0;
					updateUI(SORT_POSITION);
					break;
				} else {
					// 找第二层
					for (TabFilterItem itemSec : mCatogoryMapResult.get(item.name)) {
						if (catagoryId.equals(itemSec.id)) {
							isFind = true;
							mLeftListPostitonArray[SORT_POSITION] = mCatogoryListResult
									.indexOf(item);
							mRightListPositionArray[SORT_POSITION] = mCatogoryMapResult
									.get(item.name).indexOf(itemSec);
							updateUI(SORT_POSITION);
							break;
						}
					}
					if (isFind) {
						break;
					}

				}
			}
		}
	}

	/**
	 * 初始筛选项数据，初始化list和map
	 */
	private void initFliterData() {
		// An isShowNear of 0 selects near mode; a missing extra defaults to 1, the non-near mode.
		mIsShowNear = getActivity().getIntent().getIntExtra("isShowNear",
				1) == 0;
		// The application's lists are copied into these fields, so placeholders added by
		// setDataWithListEmpty go only into this fragment's copies.
		mCatogoryListResult.addAll(SuningLifeApplication.getInstance().mCatogoryList);
		mCatogoryMapResult.putAll(SuningLifeApplication.getInstance().mCatogoryMap);
		mAddressListResult.addAll(SuningLifeApplication.getInstance().mAddressList);
		mAddressMapResult.putAll(SuningLifeApplication.getInstance().mAddressMap);
		// 服务器可能会返回零条数据
		setDataWithListEmpty();
		// The name mirrors are rebuilt from scratch so that their indexes line up with the result
		// lists.
		mCatogoryList.clear();
		mAddressList.clear();
		mCatogoryMap.clear();
		mAddressMap.clear();
		mSortList.clear();

		List<String> items;
		for (TabFilterItem item : mCatogoryListResult) {
			mCatogoryList.add(item.name);
			items = new ArrayList<String>();
			for (TabFilterItem item2 : mCatogoryMapResult.get(item.name)) {
				items.add(item2.name);
			}
			mCatogoryMap.put(item.name, items);
		}
		for (TabFilterItem item : mAddressListResult) {
			mAddressList.add(item.name);
			items = new ArrayList<String>();
			for (TabFilterItem item2 : mAddressMapResult.get(item.name)) {
				items.add(item2.name);
			}
			mAddressMap.put(item.name, items);
		}
		// Sort names come from the commercialOrder array; outside near mode its entry at index 1
		// is removed, and sendSearchRequest offsets the sort type to match.
		for (int i = 0; i < getResources().getStringArray(R.array.commercialOrder).length; i++) {
			mSortList.add(getResources().getStringArray(R.array.commercialOrder)[i]);
		}
		if (!mIsShowNear) {
			mSortList.remove(1);
		}
	}

	/**
	 * 如果服务器返回数据为空要填入默认数据，否则会出现空指针异常
	 */
	private void setDataWithListEmpty() {
		// An empty area list gets one placeholder with a null id, and an empty map gets that
		// placeholder's name as key with the list itself as value, so position 0/0 still names an
		// item and updateUI can label the tab.
		if (mAddressListResult.size() == 0) {
			TabFilterItem mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部热门商区";
			mTabFilterItem.id = null;
			mAddressListResult.add(mTabFilterItem);
		}
		if (mCatogoryListResult.size() == 0) {
			TabFilterItem mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部分类";
			mTabFilterItem.id = null;
			mCatogoryListResult.add(mTabFilterItem);
		}
		if (mAddressMapResult.size() == 0) {
			mAddressMapResult.put("全部热门商区", mAddressListResult);
		}
		if (mCatogoryMapResult.size() == 0) {
			mCatogoryMapResult.put("全部分类", mCatogoryListResult);
		}
	}

	/** 从xml获取三个项的控件 */

	private void initTabComponent() {
		// 初始化tab内容布局
		mTabText[ADDRESS_POSITION] = (TextView) mContentView
				.findViewById(R.id.tab_one_text);
		mTabText[SORT_POSITION] = (TextView) mContentView
				.findViewById(R.id.tab_two_text);
		mTabText[ORDER_POSITION] = (TextView) mContentView
				.findViewById(R.id.tab_three_text);

		// 初始化tab内容布局
		mTabLayout = new LinearLayout[3];
		mTabLayout[ADDRESS_POSITION] = (LinearLayout) mContentView
				.findViewById(R.id.tab_one_btn);
		mTabLayout[SORT_POSITION] = (LinearLayout) mContentView
				.findViewById(R.id.tab_two_btn);
		mTabLayout[ORDER_POSITION] = (LinearLayout) mContentView
				.findViewById(R.id.tab_three_btn);
	}

	/** 退出 fragment 后更新文字 */

	private void updateUI(int index) {
		// The two-level tabs show the selected child's name; the order tab shows the sort name at
		// its right position.
		switch (index) {
		case ADDRESS_POSITION:
			mTabText[index]
					.setText(mAddressMap.get(
							mAddressList.get(mLeftListPostitonArray[index]))
							.get(mRightListPositionArray[index]));
			break;
		case SORT_POSITION:
			mTabText[index]
					.setText(mCatogoryMap.get(
							mCatogoryList.get(mLeftListPostitonArray[index]))
							.get(mRightListPositionArray[index]));
			break;
		case ORDER_POSITION:
			mTabText[index].setText(mSortList
					.get(mRightListPositionArray[index]));
			break;
		}
	}

	/** 设置 点击监听 */

	private void setTabListener() {
		// 设置监听
		mTabLayout[ADDRESS_POSITION].setOnClickListener(new View.OnClickListener() {
			// Tapping a closed tab opens its popup, replacing another tab's popup if one is open;
			// tapping the open tab again closes it.
			@Override
			public void onClick(View arg0) {
				if (mFliterSection != ADDRESS_POSITION) {
					mFliterSection = ADDRESS_POSITION;
					displayTabList();
				}
				// 再次点击退出
				else {
					removeFragment();
				}
			}
		});
		mTabLayout[SORT_POSITION].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mFliterSection != SORT_POSITION) {
					mFliterSection = SORT_POSITION;
					displayTabList();
				}
				// 再次点击退出
				else {
					removeFragment();
				}
			}
		});
		mTabLayout[ORDER_POSITION].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mFliterSection != ORDER_POSITION) {
					mFliterSection = ORDER_POSITION;
					displayTabList();
				}
				// 再次点击退出
				else {
					removeFragment();
				}
			}
		});
	}

	/**
	 * 显示选中的 popwindow 数据选择界面 设置选中项的背景色，用于显示被选中状态
	 */
	private void setTabSelectBackground(int position) {
		// Only the tab at the given position gets the active background; NO_POSITION clears every
		// tab.
		for (int i = 0; i < mTabLayout.length; i++) {
			if (i == position) {
				/** 如果当前项的被选中了 */
				mTabLayout[i].setBackgroundResource(R.drawable.tab_bg_active);
			} else {
				mTabLayout[i].setBackgroundDrawable(null);
			}
		}
	}

	/** 显示选择列表 */

	private void displayTabList() {
		setTabSelectBackground(mFliterSection);
		// 初始化
		mFliterFragment = CompTabFragment.getComTabFragmentInstance();
		// The popup receives the chosen tab's current positions and name lists; the order tab has
		// no second level, so its map is null.
		switch (mFliterSection) {
		case ADDRESS_POSITION:
			mFliterFragment.setParams(mFliterSection,
					mLeftListPostitonArray[mFliterSection],
					mRightListPositionArray[mFliterSection], mAddressList,
					mAddressMap);
			break;
		case SORT_POSITION:
			mFliterFragment.setParams(mFliterSection,
					mLeftListPostitonArray[mFliterSection],
					mRightListPositionArray[mFliterSection], mCatogoryList,
					mCatogoryMap);
			break;
		case ORDER_POSITION:
			mFliterFragment.setParams(mFliterSection,
					mLeftListPostitonArray[mFliterSection],
					mRightListPositionArray[mFliterSection], mSortList, null);
			break;
		}
		showFragment(mFliterFragment);
	}

	/**
	 * 如果当前tab已经展开了fragment, 侧隐藏
	 */
	protected void removeFragment() {
		// The selection state is cleared even when no popup is showing.
		mFliterSection = NO_POSITION;
		setTabSelectBackground(mFliterSection);
		// The transaction runs only when a popup was added and not yet removed, so repeated calls
		// do not remove it twice.
		if (mFliterFragment != null && !isFragmentRemove) {
			mFragmentTransaction = this.getFragmentManager().beginTransaction();
			mFragmentTransaction.setCustomAnimations(
					R.anim.anim_fragment_out, R.anim.anim_fragment_remove);
			mFragmentTransaction.remove(mFliterFragment);
			mFragmentTransaction.commit();
			isFragmentRemove = true;

			// The activity's static flag mirrors isFragmentRemove.
			CommercialListActivity.isTabFragmentOpen = false;
		}
	}

	/** 添加显示fragment */

	private void showFragment(Fragment fragment) {
		mFragmentTransaction = this.getFragmentManager().beginTransaction();
		// 添加退出的时候的动画效果
		mFragmentTransaction.setCustomAnimations(R.anim.anim_fragment_in,
				R.anim.anim_fragment_out);
		// Replacing inside the flReplaceToFlipter container keeps at most one popup there;
		// switching tabs swaps in the new one.
		mFragmentTransaction.replace(R.id.flReplaceToFlipter, fragment);
		mFragmentTransaction.commit();
		isFragmentRemove = false;
		CommercialListActivity.isTabFragmentOpen = true;
	}

	/** 接收到 fragment 点击事件返回的信息,并更新界面 */

	@Override
	public void fragmentCallBack(int leftListPostiton, int rightListPosition) {
		// 重置列表的项数
		mLeftListPostitonArray[mFliterSection] = leftListPostiton;
		// The positions are stored and used before removeFragment runs, because removeFragment
		// sets mFliterSection to NO_POSITION, which is no valid index; this callback therefore
		// only works while a popup is open.
		mRightListPositionArray[mFliterSection] = rightListPosition;
		// 更新文本内容
		updateUI(mFliterSection);
		// 发送请求完成筛选
		sendRequestWithParams();
		// 退出选择栏
		removeFragment();
	}

	/**
	 * 发送请求参数,初始化每次使用到的变量 1.排序编号从1开始，所以这里要在原来的基础上加1
	 * 2.如果请求分类的id 是 最顶级的，则对应的id为所指二级分类的父类id
	 */
	private void sendRequestWithParams() {
		// 地址筛选参数
		String addressIdA = null;
		// A first-level area named 附近 means a radius search: the chosen child's id becomes the
		// radius and no address ids are sent. Any other area sends its own id and its child's id
		// instead.
		String addressIdB = null;
		// 附近筛选参数
		if ("附近".equals(mAddressListResult.get(
				mLeftListPostitonArray[ADDRESS_POSITION]).name)) {
			mRadius = mAddressMapResult.get("附近")
					.get(mRightListPositionArray[ADDRESS_POSITION]).id;
		} else {
			mRadius = null;
			addressIdA = mAddressListResult
					.get(mLeftListPostitonArray[ADDRESS_POSITION]).id;
			addressIdB = mAddressMapResult.get(
					mAddressListResult
							.get(mLeftListPostitonArray[ADDRESS_POSITION]).name)
					.get(mRightListPositionArray[ADDRESS_POSITION]).id;
		}

		// The category id is the chosen child's id; when that is null or empty, the first-level id
		// is sent. Example: left 1 and right 0 with a child id of "" sends the id of category item
		// 1.
		String catogoryId = "";
		catogoryId = mCatogoryMapResult
				.get(mCatogoryListResult
						.get(mLeftListPostitonArray[SORT_POSITION]).name)
				.get(mRightListPositionArray[SORT_POSITION]).id;
		if ("".equals(catogoryId) || catogoryId == null) {
			catogoryId = mCatogoryListResult
					.get(mLeftListPostitonArray[SORT_POSITION]).id;
		}
		// The sort type is the order tab's right position; sendSearchRequest adjusts it outside
		// near mode.
		sendSearchRequest(mCityId,
				String.valueOf(mRightListPositionArray[ORDER_POSITION]),
				PAGE_SIZE, null, addressIdA, addressIdB, catogoryId);
	}

	/** 处理排序差异，设置adapter */

	private void sendSearchRequest(String cityId, String sortType,
			String pageSize, String keyWord, String addressIdA,
			String addressIdB, String catogoryId) {
		// 非附近模式下排序列表少了一项，非0的排序编号要加1
		String st = sortType;
		// Outside near mode the sort list lacks its entry at index 1, so nonzero positions shift
		// up by one: position 1 is sent as "2", position 2 as "3", while 0 stays "0". Coordinates
		// and radius are sent as null.
		if (!mIsShowNear) {
			// 如果是0不做处理
			if (!"0".equals(st)) {
				st = String.valueOf(Integer.parseInt(st) + 1);
			}
			mCommercialAdapter.setSearchParams(cityId, null, null, null, st,
					pageSize, keyWord, addressIdA, addressIdB, catogoryId);
		}
		// 附近模式带上经纬度及半径
		else {
			// Near mode sends the stored coordinates and the radius from sendRequestWithParams,
			// with the sort type unshifted.
			mCommercialAdapter.setSearchParams(cityId, mLatitude, mLongitude,
					mRadius, st, pageSize, keyWord, addressIdA, addressIdB,
					catogoryId);
		}
		// 更新adapter引用，并初始化第一页数据
		updateAdapter(mCommercialAdapter, false);
	}

	/**
	 * fragment 退出后更新标志位
	 */

	@Override
	public void afterFragmentRemove() {
		// Called when the popup removes itself; it resets the same state as removeFragment,
		// without a transaction.
		mFliterSection = NO_POSITION;
		setTabSelectBackground(mFliterSection);
		isFragmentRemove = true;
		CommercialListActivity.isTabFragmentOpen = false;
	}
	/**
	 * 返回时播放退出动画，动画结束后关闭Activity，只触发一次
	 */

	@Override
	public void onFragmentBackPressed() {
		// The exit animation starts only once and later back presses are ignored; the animation's
		// end listener finishes the activity.
		if (!isPendingExit) {
			isPendingExit = true;
			mWrapperLayout.startAnimation(mAnimActOut);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only results with data from the detail screen, started with request code 0, are handled,
	    // and a new search is sent even when neither extra is present. Because setTabSelect resets
	    // all tabs, when both extras arrive the category call leaves the area tab on its first
	    // entry.
	    if(requestCode==0 && data!=null){
	        if (data.hasExtra("regionId")) {
	            String addressId = data.getStringExtra("regionId");
	            setTabSelect(addressId, null);
	        } 
	        if (data.hasExtra("categoryId")) {
	            String categoryId = data.getStringExtra("categoryId");
	            setTabSelect(null, categoryId);
	        } 
	        /** 发送请求完成筛选 */
	        sendRequestWithParams();
	     }
	}

	/** 独立handle处理热词显示及隐藏消息 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Show acts only while the tip is gone and hide only while it is visible, so repeated
			// messages do not restart the animation; clearAnimation drops any running animation
			// first.
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_SHOW_HISTORY:
				if (mHistoryTip.getVisibility() == View.GONE) {
					mHistoryTip.clearAnimation();
					mHistoryTip.startAnimation(mShowAnimation);
					mHistoryTip.setVisibility(View.VISIBLE);
					// The message object must be a CharSequence; it becomes the tip's text.
					mHistoryTip.setText((CharSequence) msg.obj);
				}
				break;
			case SuningLifeHandleMessage.MSG_NOT_SHOW_HISTORY:
				if (mHistoryTip.getVisibility() == View.VISIBLE) {
					mHistoryTip.clearAnimation();
					mHistoryTip.startAnimation(mHidenAnimation);
					mHistoryTip.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	/** 退出动画是否已开始 */
	private boolean isPendingExit = false;
}
