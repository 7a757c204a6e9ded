/*
 * Shows a shop's service categories as one to four swipeable pages, each with a titled tab and a
 * list filled by a separate network request. onCreate reads the category list from the launching
 * Intent in initTextViewTitle, and initViewpager then builds one page, list, adapter and request
 * per category. Each request is built with its page index and mHandler; on success the handler
 * stores the result in slot arg1 of mServiceInfo and refreshes adapter arg1. Tab clicks and page
 * swipes both recolour the tabs so the current page's title is highlighted. Tapping a row opens
 * GetServiceInfoDetailActivity with that row's serviceInfoId and the incoming image group list.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.commercial.CommercialGetServiceProfessor;
import com.mivaro.mobile.life.models.commercial.CommercialDetailBean;
import com.mivaro.mobile.life.models.commercial.CommercialServiceBean;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoListBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialServiceInfoAdapter;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also acts as its own page-change listener, so onPageSelected keeps the tab colours
 * in step with swipes.
 */
public class CommercialServiceInfoActivity extends SuningLifeSlidingActivity
		implements ViewPager.OnPageChangeListener {
	/**
	 * Intent key for the shop id; the value read under it is sent with every category request.
	 */
	public static final String PARAM_BRANCH_ID = "branchId"; // 店铺id
	/**
	 * Intent key used both to read the incoming image group list and to pass that same list on to
	 * the detail activity.
	 */
	public static final String IMAGE_GROUP_LIST = "imageGroupList"; // 图片集合
	/**
	 * Intent key under which the tapped row's serviceInfoId is handed to
	 * GetServiceInfoDetailActivity.
	 */
	public static final String SERVICE_INFO_ID = "serviceInfoId"; // 服务信息ID
	
	private ViewPager viewPager; // 翻页控件
	private TextView tvServiceInfo, tvCourse, tvAmuse, tvMovieRoom; // 各个title分别命名
	private CommercialDetailBean mCommercialDetailBean; // 商铺解析后的实体类
	
	private View vServiceInfo, vCourse, vAmuse, vMovieRoom;
	private LayoutInflater mInflater; // 视图管理者添加子布局
	private List<View> viewList = new ArrayList<View>(); // viewpager视图上的view集合
	/**
	 * Starts empty and is the list every adapter is created with; after each successful response
	 * it points at the list most recently received, whichever page that was for.
	 */
	private ArrayList<CommercialServiceInfoListBean> mServiceInfoList = new ArrayList<CommercialServiceInfoListBean>(); // 服务信息集合（最外层）
	/**
	 * Per-page result lists indexed 0 to 3. initViewpager fills all four slots with the same empty
	 * list so the handler can call set(index) in any order of arrival; item click listeners read
	 * their slot at tap time, so they always see the latest data for their page.
	 */
	private ArrayList<ArrayList<CommercialServiceInfoListBean>> mServiceInfo = new ArrayList<ArrayList<CommercialServiceInfoListBean>>();
	private String mServiceInfoId; // 服务信息ID
	/**
	 * One list view per category, sized mTitleNum + 1 in initTextViewTitle; entry i belongs to
	 * page i.
	 */
	private ListView[] lvServiceInfo; // 服务信息列表控件
	private String mBranchId = ""; // 店铺ID
	private String mServiceTypeId = ""; // 服务信息所属分类ID
	private ArrayList<CommercialServiceBean> mCommercialServiceLists; // 从上一层传进来的商家服务列表
	private ArrayList<CommercialServiceBean> mImageGroupList; // 从上一层传进来的图片组
	/**
	 * Index of the last category, i.e. the category count minus one; values 0 to 3 select the
	 * one-to-four tab layouts and every other value falls through all the branches.
	 */
	private int mTitleNum;// 列表的个数
	/**
	 * Adapters are appended in page order, so get(i) is the adapter of page i; the handler relies
	 * on this to refresh the right list.
	 */
	private ArrayList<CommercialServiceInfoAdapter> mServiceInfoAdapter; // 适配器集合
	/**
	 * Tab title views in page order, created in initTextViewTitle only for counts of one to four
	 * categories.
	 */
	private TextView[] tvServiceTitle; // 点击选中颜色变化的textview数组

	/**
	 * initTextViewTitle must run before initViewpager, because the latter depends on mTitleNum,
	 * lvServiceInfo, mServiceInfoAdapter, mBranchId and the category list that the former sets up.
	 * The progress dialog is shown before any request is sent and is hidden by the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_service_info);
		setSubPageTitle("服务信息");
		backToLastPage(this);
		displayProgressDialog("加载服务信息...");
		initTextViewTitle();
		initViewpager();
	}

	/**
	 * 初始化顶部选项框
	 */
	public void initTextViewTitle() {
		mBranchId = getIntent().getStringExtra(PARAM_BRANCH_ID);
		mCommercialServiceLists = getIntent().getParcelableArrayListExtra(
				"serviceCateList");
		mImageGroupList = getIntent().getParcelableArrayListExtra(
				IMAGE_GROUP_LIST);
		// Derived from the size of the "serviceCateList" extra: three categories give 2, so three
		// tabs, three list slots and three pages. An empty list gives -1, which takes the default
		// branch and allocates a zero-length list view array.
		mTitleNum = mCommercialServiceLists.size() - 1;
		lvServiceInfo = new ListView[mTitleNum + 1];
		mServiceInfoAdapter = new ArrayList<CommercialServiceInfoAdapter>();
		// Each case makes the first tab the highlighted one (black text on the highlight colour
		// 0xffff8000), because page 0 is shown first; the other tabs keep their layout look until
		// a tab is clicked or a page is selected.
		switch (mTitleNum) {
		// 只有一个选项框
		case 0:
			// With a single category only the first title view is used, and it is highlighted from
			// the start; no later code recolours it.
			tvServiceTitle = new TextView[mTitleNum + 1];
			// 服务信息
			tvServiceTitle[mTitleNum] = (TextView) findViewById(R.id.tvServiceInfo0);
			tvServiceTitle[mTitleNum]
					.setText(mCommercialServiceLists
							.get(mTitleNum).serviceCataName);
			tvServiceTitle[mTitleNum].setTextColor(Color.BLACK);
			tvServiceTitle[mTitleNum].setVisibility(View.VISIBLE);
			tvServiceTitle[mTitleNum].setBackgroundColor(0xffff8000);
			tvServiceTitle[mTitleNum]
					.setOnClickListener(new MyOnClickListener(mTitleNum));
			break;
		// 有两个选项控件
		case 1:
			tvServiceTitle = new TextView[mTitleNum + 1];
			// Tab i reads its text from category i, so tab order, page order and request index all
			// follow the order of the incoming category list.
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					// 服务信息
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo0);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
					tvServiceTitle[i].setTextColor(Color.BLACK);
					tvServiceTitle[i].setBackgroundColor(0xffff8000);
				} else if (1 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo1);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				}
				tvServiceTitle[i].setVisibility(View.VISIBLE);
				tvServiceTitle[i].setOnClickListener(new MyOnClickListener(i));
			}
			break;
		// 有三个选项控件
		case 2:
			tvServiceTitle = new TextView[mTitleNum + 1];
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					// 服务信息
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo0);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
					tvServiceTitle[i].setTextColor(Color.BLACK);
					tvServiceTitle[i].setBackgroundColor(0xffff8000);
				} else if (1 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo1);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				} else if (2 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo2);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				}
				tvServiceTitle[i].setVisibility(View.VISIBLE);
				tvServiceTitle[i].setOnClickListener(new MyOnClickListener(i));
			}
			break;
		// 有四个选项控件
		case 3:
			tvServiceTitle = new TextView[mTitleNum + 1];
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					// 服务信息
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo0);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
					tvServiceTitle[i].setTextColor(Color.BLACK);
					tvServiceTitle[i].setBackgroundColor(0xffff8000);
				} else if (1 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo1);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				} else if (2 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo2);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				} else if (3 == i) {
					tvServiceTitle[i] = (TextView) findViewById(R.id.tvServiceInfo3);
					tvServiceTitle[i]
							.setText(mCommercialServiceLists
									.get(i).serviceCataName);
				}
				tvServiceTitle[i].setVisibility(View.VISIBLE);
				tvServiceTitle[i].setOnClickListener(new MyOnClickListener(i));
			}
			break;
		// For an empty list or more than four categories no title view is set up, and
		// initViewpager builds no page, so the pager ends up with zero pages.
		default:
			LogX.e(this, "bad branch");
			break;
		}
	}

	/**
	 * Builds one page per category in category order and sends one request per page. Each request
	 * carries the page index, so its response can be routed back to the matching mServiceInfo slot
	 * and adapter.
	 */
	public void initViewpager() {
		viewPager = (ViewPager) findViewById(R.id.vServicePager);
		// 四个占位列表，收到数据后按序号替换
		mServiceInfo.add(mServiceInfoList);
		mServiceInfo.add(mServiceInfoList);
		mServiceInfo.add(mServiceInfoList);
		mServiceInfo.add(mServiceInfoList);
		// 一个选项控件情况
		if (mTitleNum == 0) {
			vServiceInfo = LayoutInflater.from(this).inflate(
					R.layout.view_pager_service_service_man, null);
			lvServiceInfo[mTitleNum] = (ListView) vServiceInfo
					.findViewById(R.id.lvServiceMan);
			// The adapter starts on the shared empty list; the handler later gives it its own list
			// through setServiceInfoList.
			final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
					this, mServiceInfoList);
			mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
			lvServiceInfo[mTitleNum]
					.setAdapter(mCommercialServiceInfoAdapter);
			lvServiceInfo[mTitleNum]
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Reads slot 0 at tap time rather than the adapter's list, so the id
							// comes from whatever the handler last stored for page 0.
							mServiceInfoId = mServiceInfo
									.get(0).get(position).serviceInfoId;
							Intent intent = new Intent();
							intent.putExtra(SERVICE_INFO_ID, mServiceInfoId);
							intent.putParcelableArrayListExtra(IMAGE_GROUP_LIST,
									mImageGroupList);
							intent.setClass(CommercialServiceInfoActivity.this,
									GetServiceInfoDetailActivity.class);
							startActivity(intent);
						}
					});
			// The request object receives mHandler and the page index; the category id sent with
			// it is that of the same index, so page 0 asks for category 0.
			CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
					this, mHandler, mTitleNum);
			mCommercialGetServiceProfessor.sendRequest(mBranchId,
					mCommercialServiceLists.get(mTitleNum).serviceCataId);
			viewList = new ArrayList<View>();
			// viewList is rebuilt here, and its order is the page order used by MyPagerAdapte.
			viewList.add(vServiceInfo);

			// 两个选项控件情况
		} else if (1 == mTitleNum) {
			viewList = new ArrayList<View>();
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					vServiceInfo = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_service_man, null);
					lvServiceInfo[i] = (ListView) vServiceInfo
							.findViewById(R.id.lvServiceMan);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(0).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vServiceInfo);
				} else if (1 == i) {
					// The second page always uses the movieroom layout and its lvServiceMovie
					// list, and its clicks read slot 1.
					vMovieRoom = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_movieroom, null);
					lvServiceInfo[i] = (ListView) vMovieRoom
							.findViewById(R.id.lvServiceMovie);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(1).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vMovieRoom);
				}
			}
			// 三个选项控件情况
		} else if (2 == mTitleNum) {
			viewList = new ArrayList<View>();
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					vServiceInfo = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_service_man, null);
					lvServiceInfo[i] = (ListView) vServiceInfo
							.findViewById(R.id.lvServiceMan);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(0).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vServiceInfo);
				} else if (1 == i) {
					vMovieRoom = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_movieroom, null);
					lvServiceInfo[i] = (ListView) vMovieRoom
							.findViewById(R.id.lvServiceMovie);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(1).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vMovieRoom);
				} else if (2 == i) {
					// The third page uses the amusement layout; its request carries index 2, so
					// its results go to slot 2 and adapter 2.
					vAmuse = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_amusement, null);
					lvServiceInfo[i] = (ListView) vAmuse
							.findViewById(R.id.lvServiceAmuse);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfo.size();
									mServiceInfoId = mServiceInfo
											.get(2).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vAmuse);
				}
			}

			// 四个选项控件情况
		} else if (3 == mTitleNum) {
			viewList = new ArrayList<View>();
			for (int i = 0; i <= mTitleNum; i++) {
				if (i == 0) {
					vServiceInfo = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_service_man, null);
					lvServiceInfo[i] = (ListView) vServiceInfo
							.findViewById(R.id.lvServiceMan);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(0).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vServiceInfo);
				} else if (1 == i) {
					vMovieRoom = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_movieroom, null);
					lvServiceInfo[i] = (ListView) vMovieRoom
							.findViewById(R.id.lvServiceMovie);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(1).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vMovieRoom);
				} else if (2 == i) {
					vAmuse = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_amusement, null);
					lvServiceInfo[i] = (ListView) vAmuse
							.findViewById(R.id.lvServiceAmuse);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(2).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vAmuse);
				} else if (3 == i) {
					// The fourth page uses the course layout and its clicks read slot 3, which
					// only this page's response fills.
					vCourse = LayoutInflater.from(this).inflate(
							R.layout.view_pager_service_course, null);
					lvServiceInfo[i] = (ListView) vCourse
							.findViewById(R.id.lvServiceCourse);
					final CommercialServiceInfoAdapter mCommercialServiceInfoAdapter = new CommercialServiceInfoAdapter(
							this, mServiceInfoList);
					mServiceInfoAdapter.add(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setAdapter(mCommercialServiceInfoAdapter);
					lvServiceInfo[i]
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									mServiceInfoId = mServiceInfo
											.get(3).get(position).serviceInfoId;
									Intent intent = new Intent();
									intent.putExtra(SERVICE_INFO_ID,
											mServiceInfoId);
									intent.putParcelableArrayListExtra(
											IMAGE_GROUP_LIST, mImageGroupList);
									intent.setClass(
											CommercialServiceInfoActivity.this,
											GetServiceInfoDetailActivity.class);
									startActivity(intent);
								}
							});
					CommercialGetServiceProfessor mCommercialGetServiceProfessor = new CommercialGetServiceProfessor(
							this, mHandler, i);
					mCommercialGetServiceProfessor.sendRequest(mBranchId,
							mCommercialServiceLists.get(i).serviceCataId);
					viewList.add(vCourse);
				}
			}
		}

		// Page 0 is the page that the first tab's highlight in initTextViewTitle assumes is
		// showing.
		viewPager.setCurrentItem(0); // 首页默认的第一页的标题
		// 主要是view与页面关联，数据适配器
		viewPager.setAdapter(new MyPagerAdapte());
		// From here on, every page change, whether swiped or set by a tab click, reaches
		// onPageSelected.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 翻页监听
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * No work happens during scrolling; only the final page selection is acted on.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 当滚动时的判断显示
	@Override
	public void onPageSelected(int position) {
		// 两个选项控件的情况
		if (1 == mTitleNum) {
			if (position == 0) {
				tvServiceTitle[0].setBackgroundColor(0xffff8000);
				tvServiceTitle[0].setTextColor(Color.BLACK);
				tvServiceTitle[1].setBackgroundColor(0xeeeeee);
				tvServiceTitle[1].setTextColor(Color.GRAY);
			} else if (1 == position) {
				tvServiceTitle[1].setBackgroundColor(0xffff8000);
				tvServiceTitle[1].setTextColor(Color.BLACK);
				tvServiceTitle[0].setBackgroundColor(0xeeeeee);
				tvServiceTitle[0].setTextColor(Color.GRAY);
			}

			// 三个选项控件的情况
		} else if (2 == mTitleNum) {
			if (position == 0) {
				tvServiceTitle[0].setBackgroundColor(0xffff8000);
				tvServiceTitle[0].setTextColor(Color.BLACK);
				tvServiceTitle[1].setBackgroundColor(0xeeeeee);
				tvServiceTitle[1].setTextColor(Color.GRAY);
				tvServiceTitle[2].setBackgroundColor(0xeeeeee);
				tvServiceTitle[2].setTextColor(Color.GRAY);
			} else if (1 == position) {
				tvServiceTitle[1].setBackgroundColor(0xffff8000);
				tvServiceTitle[1].setTextColor(Color.BLACK);
				tvServiceTitle[0].setBackgroundColor(0xeeeeee);
				tvServiceTitle[0].setTextColor(Color.GRAY);
				tvServiceTitle[2].setBackgroundColor(0xeeeeee);
				tvServiceTitle[2].setTextColor(Color.GRAY);
			} else {
				tvServiceTitle[2].setBackgroundColor(0xffff8000);
				tvServiceTitle[2].setTextColor(Color.BLACK);
				tvServiceTitle[0].setBackgroundColor(0xeeeeee);
				tvServiceTitle[0].setTextColor(Color.GRAY);
				tvServiceTitle[1].setBackgroundColor(0xeeeeee);
				tvServiceTitle[1].setTextColor(Color.GRAY);
			}

			// 四个选项控件的情况
		} else if (3 == mTitleNum) {
			if (position == 0) {
				setTextOneColor();
			} else if (1 == position) {
				setTextTwoColor();
			} else if (2 == position) {
				setTextThreeColor();
			} else if (3 == position) {
				setTextFourColor();
			}
		}
		// The flag is true only when page 0 is selected, so the base activity's slid ability
		// setting is tied to being on the first page.
		boolean isFirstTab = position == 0 ? true : false;
		setSlidAbility(isFirstTab);

	}

	/**
	 * 第一个选项卡时选中文字的颜色变化
	 */
	public void setTextOneColor() {
		tvServiceTitle[0].setBackgroundColor(0xffff8000);
		tvServiceTitle[0].setTextColor(Color.BLACK);
		tvServiceTitle[1].setBackgroundColor(0xeeeeee);
		tvServiceTitle[1].setTextColor(Color.GRAY);
		tvServiceTitle[2].setBackgroundColor(0xeeeeee);
		tvServiceTitle[2].setTextColor(Color.GRAY);
		tvServiceTitle[3].setBackgroundColor(0xeeeeee);
		tvServiceTitle[3].setTextColor(Color.GRAY);
	}

	/**
	 * 第二个选项卡时选中文字的颜色变化
	 */
	public void setTextTwoColor() {
		// Same four-tab pattern with tab 1 highlighted.
		tvServiceTitle[0].setBackgroundColor(0xeeeeee);
		tvServiceTitle[0].setTextColor(Color.GRAY);
		tvServiceTitle[1].setBackgroundColor(0xffff8000);
		tvServiceTitle[1].setTextColor(Color.BLACK);
		tvServiceTitle[2].setBackgroundColor(0xeeeeee);
		tvServiceTitle[2].setTextColor(Color.GRAY);
		tvServiceTitle[3].setBackgroundColor(0xeeeeee);
		tvServiceTitle[3].setTextColor(Color.GRAY);
	}

	/**
	 * 第三个选项卡时选中文字的颜色变化
	 */
	public void setTextThreeColor() {
		// Same four-tab pattern with tab 2 highlighted.
		tvServiceTitle[0].setBackgroundColor(0xeeeeee);
		tvServiceTitle[0].setTextColor(Color.GRAY);
		tvServiceTitle[1].setBackgroundColor(0xeeeeee);
		tvServiceTitle[1].setTextColor(Color.GRAY);
		tvServiceTitle[2].setBackgroundColor(0xffff8000);
		tvServiceTitle[2].setTextColor(Color.BLACK);
		tvServiceTitle[3].setBackgroundColor(0xeeeeee);
		tvServiceTitle[3].setTextColor(Color.GRAY);
	}

	/**
	 * 第四个选项卡时选中文字的颜色变化
	 */
	public void setTextFourColor() {
		// Same four-tab pattern with tab 3 highlighted.
		tvServiceTitle[0].setBackgroundColor(0xeeeeee);
		tvServiceTitle[0].setTextColor(Color.GRAY);
		tvServiceTitle[1].setBackgroundColor(0xeeeeee);
		tvServiceTitle[1].setTextColor(Color.GRAY);
		tvServiceTitle[2].setBackgroundColor(0xeeeeee);
		tvServiceTitle[2].setTextColor(Color.GRAY);
		tvServiceTitle[3].setBackgroundColor(0xffff8000);
		tvServiceTitle[3].setTextColor(Color.BLACK);
	}

	/**
	 * 子线程信息处理
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what picks success, failure or error; any other code is ignored.
			super.handleMessage(msg);
			switch (msg.what) {
			// 获取服务信息成功，arg1为列表序号
			case SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_SUCCESS:
				// Hidden on the first response of any kind, so with several pages the dialog can
				// go away while other pages are still loading.
				hideProgressDialog();
				// msg.obj is cast to the result list, and arg1 is used as the page index, the same
				// 0 to 3 range given to each request object. For example, arg1 = 2 replaces slot 2
				// of mServiceInfo and refreshes adapter 2, leaving the other pages untouched.
				mServiceInfoList = (ArrayList<CommercialServiceInfoListBean>) msg.obj;
				if (msg.arg1 == 0) {
					mServiceInfo.set(0, mServiceInfoList);
				}
				if (msg.arg1 == 1) {
					mServiceInfo.set(1, mServiceInfoList);
				}
				if (msg.arg1 == 2) {
					mServiceInfo.set(2, mServiceInfoList);
				}
				if (msg.arg1 == 3) {
					mServiceInfo.set(3, mServiceInfoList);
				}
				// get(arg1) needs an adapter at that index, which exists only for indexes below
				// the page count built in initViewpager.
				mServiceInfoAdapter.get(msg.arg1).setServiceInfoList(
						mServiceInfoList);
				mServiceInfoAdapter.get(msg.arg1).notifyDataSetChanged();
				break;
			// 显示错误提示
			case SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_FAIL:
				// On failure the message text in msg.obj is shown, and the page's slot keeps its
				// empty list, so its list stays empty.
				hideProgressDialog();
				displayToastLong((String) msg.obj);
				break;
			// 显示错误提示
			case SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_ERROR:
				// Handled the same way as a failure: the dialog is hidden and msg.obj is shown as
				// a long toast.
				hideProgressDialog();
				displayToastLong((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pages are built once in initViewpager, so this adapter only adds and removes the same view
	 * objects from viewList and never creates views.
	 */
	public class MyPagerAdapte extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check is enough because instantiateItem returns the page view itself as the
			// key object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		/**
		 * Adds the prebuilt view for this position to the pager and returns that same view as the
		 * key checked in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
	}

	/**
	 * 顶部textview的点击事件
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index that this tab stands for, fixed when the listener is attached in
		 * initTextViewTitle.
		 */
		public int currentItem;

		public MyOnClickListener(int currentItem) {
			this.currentItem = currentItem;
		}

		/**
		 * 选项卡的点击美化事件
		 */
		@Override
		public void onClick(View v) {
			// 两个选项
			if (1 == mTitleNum) {
				// The recolouring here repeats what onPageSelected does for the same index, so the
				// tabs change colour at once even when the page is already selected and no page
				// change follows.
				if (currentItem == 0) {
					tvServiceTitle[0].setBackgroundColor(0xffff8000);
					tvServiceTitle[0].setTextColor(Color.BLACK);
					tvServiceTitle[1].setBackgroundColor(0xeeeeee);
					tvServiceTitle[1].setTextColor(Color.GRAY);
				} else if (1 == currentItem) {
					tvServiceTitle[1].setBackgroundColor(0xffff8000);
					tvServiceTitle[1].setTextColor(Color.BLACK);
					tvServiceTitle[0].setBackgroundColor(0xeeeeee);
					tvServiceTitle[0].setTextColor(Color.GRAY);
				}

				// 三个选项
			} else if (2 == mTitleNum) {
				if (currentItem == 0) {
					tvServiceTitle[0].setBackgroundColor(0xffff8000);
					tvServiceTitle[0].setTextColor(Color.BLACK);
					tvServiceTitle[1].setBackgroundColor(0xeeeeee);
					tvServiceTitle[1].setTextColor(Color.GRAY);
					tvServiceTitle[2].setBackgroundColor(0xeeeeee);
					tvServiceTitle[2].setTextColor(Color.GRAY);
				} else if (1 == currentItem) {
					tvServiceTitle[1].setBackgroundColor(0xffff8000);
					tvServiceTitle[1].setTextColor(Color.BLACK);
					tvServiceTitle[0].setBackgroundColor(0xeeeeee);
					tvServiceTitle[0].setTextColor(Color.GRAY);
					tvServiceTitle[2].setBackgroundColor(0xeeeeee);
					tvServiceTitle[2].setTextColor(Color.GRAY);
				} else {
					tvServiceTitle[2].setBackgroundColor(0xffff8000);
					tvServiceTitle[2].setTextColor(Color.BLACK);
					tvServiceTitle[0].setBackgroundColor(0xeeeeee);
					tvServiceTitle[0].setTextColor(Color.GRAY);
					tvServiceTitle[1].setBackgroundColor(0xeeeeee);
					tvServiceTitle[1].setTextColor(Color.GRAY);
				}

				// 四个选项
			} else if (3 == mTitleNum) {
				if (currentItem == 0) {
					setTextOneColor();
				} else if (1 == currentItem) {
					setTextTwoColor();
				} else if (2 == currentItem) {
					setTextThreeColor();
				} else if (3 == currentItem) {
					setTextFourColor();
				}
			}
			// Switching pages also triggers onPageSelected when the page actually changes, which
			// sets the same colours again and updates the slid ability.
			viewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * Only stores the given id in mServiceTypeId; nothing else in this class changes when it is
	 * called.
	 */
	public void setServiceTypeId(String serviceTypeId) {
		mServiceTypeId = serviceTypeId;
	}
}
