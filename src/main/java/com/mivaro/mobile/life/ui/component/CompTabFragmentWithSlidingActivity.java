/*
 * Base activity for screens with a three-tab drop-down filter bar: tab 0 picks an address, tab 1 a
 * category (the SORT_POSITION index) and tab 2 a sort order. Subclasses supply the filter data
 * through getTabData and receive the chosen ids through sendSearchRequest. initFilterData copies
 * the TabFilterItem data into name-only lists and maps, which CompTabFragment shows as two
 * columns. The chosen rows for each tab live in mLeftListPostitonArray and
 * mRightListPositionArray, and updateUI turns them back into tab labels. A tab click opens or
 * closes the fragment, and fragmentCallBack stores the pick, closes the list and fires a search.
 */
package com.mivaro.mobile.life.ui.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeSlidingFragmentActivity;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下拉筛选
 * 
 */
public abstract class CompTabFragmentWithSlidingActivity extends
		SuningLifeSlidingFragmentActivity implements CompTabFragment.TabFragmentListener{

	/**
	 * Set by initTab; resetTab hides the whole filter bar when it is still false.
	 */
	private boolean isTabUsed;
	/**
	 * When true, tab 0 ignores clicks and the four-id setTabSelect leaves its label alone;
	 * getTabParams sets it from the chosen category.
	 */
	private boolean isDisableFirtstTab;
	/**
	 * Indexed by the *_POSITION constants, this holds the row chosen in each tab's first-level
	 * column; the order tab uses only the right array.
	 */
	private int[] mLeftListPostitonArray = new int[3];
	private int[] mRightListPositionArray = new int[3];
	/**
	 * Filled in onCreate from the application's selected city and location; latitude and longitude
	 * stay null when either coordinate is 0.
	 */
	public String mCityId;
	public String mLatitude;
	public String mLongitude;

	private final int NO_POSITION = -1;
	private final int ADDRESS_POSITION = 0;
	private final int SORT_POSITION = 1;
	private final int ORDER_POSITION = 2;

	/**
	 * False only while the filter fragment is shown; removeFragment and onBackPressed check it.
	 */
	protected boolean isFragmentRemove = true;

	private TextView[] mTabText = new TextView[3];
	private LinearLayout[] mTabLayout;

	/**
	 * The tab whose list is open, or NO_POSITION when none is; fragmentCallBack also uses it as
	 * the index to write into.
	 */
	private int mFliterSection = NO_POSITION;
	/**
	 * Name-only copies of the *Result data, rebuilt by initFilterData and handed to the fragment
	 * and to updateUI.
	 */
	public Map<String, List<String>> mAddressMap = new HashMap<String, List<String>>();
	public List<String> mAddressList = new ArrayList<String>();
	public Map<String, List<String>> mCatogoryMap = new HashMap<String, List<String>>();
	public List<String> mCatogoryList = new ArrayList<String>();
	private CompTabFragment mFliterFragment;
	/**
	 * Raw filter data from getTabData; the search ids are read from here at the same indexes as
	 * the name lists.
	 */
	public Map<String, List<TabFilterItem>> mAddressMapResult = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mAddressListResult = new ArrayList<TabFilterItem>();
	public Map<String, List<TabFilterItem>> mCatogoryMapResult = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mCatogoryListResult = new ArrayList<TabFilterItem>();
	public List<String> mSortList = new ArrayList<String>();
	private FragmentTransaction mFragmentTransaction;
	public abstract void sendSearchRequest(String... params);

	/**
	 * The map must hold the keys catogoryList, catogoryMap, addressList, addressMap and orderList,
	 * as read by initFilterData.
	 */
	public abstract Map<String, Object> getTabData();


	/**
	 * 初始化 tab组件
	 * */
	protected void initTab() {
		// Views are looked up first because the listeners and later updateUI calls use mTabText
		// and mTabLayout.
		isTabUsed = true;
		initTabComponent();
		setTabListener();
		initFilterData(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCityDate();
	}

	private void initCityDate(){
		mCityId = SuningLifeApplication.getInstance().selectedCityId;
		if (SuningLifeApplication.getInstance().localLatitude != 0
				&& SuningLifeApplication.getInstance().localLongitude != 0) {
			mLatitude = String
					.valueOf(SuningLifeApplication.getInstance().localLatitude);
			mLongitude = String
					.valueOf(SuningLifeApplication.getInstance().localLongitude);
		}
	}
	
	/**
	 * With isFilterPre true, the current pick is read as ids before the lists are replaced and
	 * matched to indexes in the new data afterwards, so a pick survives a reload even if its row
	 * moved.
	 */
	protected void initFilterData(boolean isFilterPre) {
		String[] params = null;
		if(isFilterPre){
			// getTabParams reads the old lists at the old indexes, so it has to run before the
			// fields below are overwritten.
			params = getTabParams();
		}
		Map<String,Object> filterDataMap = getTabData();
		mCatogoryListResult = (List<TabFilterItem>) filterDataMap
				.get("catogoryList");
		mCatogoryMapResult = (Map<String, List<TabFilterItem>>) filterDataMap
				.get("catogoryMap");
		mAddressListResult = (List<TabFilterItem>) filterDataMap
				.get("addressList");
		mAddressMapResult = (Map<String, List<TabFilterItem>>) filterDataMap
				.get("addressMap");
		mSortList.clear();
		mSortList = (List<String>) filterDataMap
				.get("orderList");
		// Placeholders go in before the loops, which look up each first-level name in its map;
		// every first-level name needs a key there.
		setDataWithListEmpty();
		mCatogoryList.clear();
		mAddressList.clear();
		mCatogoryMap.clear();
		mAddressMap.clear();
		for (TabFilterItem item : mCatogoryListResult) {
			mCatogoryList.add(item.name);
			List<String> itemList = new ArrayList<String>();
			for (TabFilterItem itemSec : mCatogoryMapResult.get(item.name)) {
				itemList.add(itemSec.name);
			}
			mCatogoryMap.put(item.name, itemList);
		}
		for (TabFilterItem item : mAddressListResult) {
			mAddressList.add(item.name);
			List<String> itemList = new ArrayList<String>();
			for (TabFilterItem itemSec : mAddressMapResult.get(item.name)) {
				itemList.add(itemSec.name);
			}
			mAddressMap.put(item.name, itemList);
		}
		if(isFilterPre){
			// The sort index in params[4] is not passed on, so the order tab keeps its position.
			setTabSelect(params[0],params[1],params[2],params[3]);
		}
	}

	/**
	 * avoid addressList,catagoryList null pointer exception
	 * */
	private void setDataWithListEmpty() {
		// With an empty list, one entry with a null id stands in; if the map is empty too, that
		// name maps to the list itself, so both columns hold the one entry and indexes (0,0)
		// resolve.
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

	/**
	 * 初始化tab的文本及背景框
	 */
	private void initTabComponent() {
		mTabText[0] = (TextView) findViewById(R.id.tab_one_text);
		mTabText[1] = (TextView) findViewById(R.id.tab_two_text);
		mTabText[2] = (TextView) findViewById(R.id.tab_three_text);
		mTabLayout = new LinearLayout[3];
		mTabLayout[0] = (LinearLayout) findViewById(R.id.tab_one_btn);
		mTabLayout[1] = (LinearLayout) findViewById(R.id.tab_two_btn);
		mTabLayout[2] = (LinearLayout) findViewById(R.id.tab_three_btn);
	}

	/**
	 * Each tab's first id picks the left row and its second id the right row within it; an id not
	 * found leaves row 0.
	 */
	private void setTabSelect(String addressIdA, String addressIdB,
			String catagoryIdA, String catagoryIdB) {
		int nearbyLeft = 0, nearbyRight = 0;
		boolean isNearBy = false;
		// If the address list has a nearby entry and no address id is given, the earlier address
		// rows are kept instead of being reset to 0.
		if (mAddressList.contains("附近")) {
			isNearBy = true;
			nearbyLeft = mLeftListPostitonArray[0];
			nearbyRight = mRightListPositionArray[0];
		}
		mLeftListPostitonArray[0] = 0;
		mLeftListPostitonArray[1] = 0;
		mRightListPositionArray[0] = 0;
		mRightListPositionArray[1] = 0;
		if (addressIdA != null) {
			for (TabFilterItem item : mAddressListResult) {
				if (addressIdA.equals(item.id)) {
					mLeftListPostitonArray[0] = mAddressListResult
							.indexOf(item);
					if (addressIdB != null) {
						for (TabFilterItem itemSec : mAddressMapResult
								.get(item.name)) {
							if (addressIdB.equals(itemSec.id)) {
								mRightListPositionArray[0] = mAddressMapResult
										.get(item.name).indexOf(itemSec);
								break;
							}
						}
					}
					break;
				}
			}
		} else if (isNearBy) {
			mLeftListPostitonArray[0] = nearbyLeft;
			mRightListPositionArray[0] = nearbyRight;
		}
		// While tab 0 is disabled it keeps the city label that getTabParams wrote.
		if (!isDisableFirtstTab) {
			updateUI(ADDRESS_POSITION);
		}

		if (catagoryIdA != null) {
			for (TabFilterItem item : mCatogoryListResult) {
				if (catagoryIdA.equals(item.id)) {
					mLeftListPostitonArray[1] = mCatogoryListResult
							.indexOf(item);
					if (catagoryIdB != null) {
						for (TabFilterItem itemSec : mCatogoryMapResult
								.get(item.name)) {
							if (catagoryIdB.equals(itemSec.id)) {
								mRightListPositionArray[1] = mCatogoryMapResult
										.get(item.name).indexOf(itemSec);
								break;
							}
						}
					}
					break;
				}
			}
		}
		updateUI(SORT_POSITION);
	}

	/**
	 * One id per tab may match a first-level item (right row 0) or one of its children; all three
	 * tabs are reset to row 0 first, and an id with no match keeps that reset.
	 */
	public void setTabSelect(String addressId, String catagoryId) {

		mLeftListPostitonArray = new int[3];
		mRightListPositionArray = new int[3];
		updateUI(ORDER_POSITION);
		updateUI(ADDRESS_POSITION);
		updateUI(SORT_POSITION);

		boolean isFind = false;
		if (addressId != null) {
			for (TabFilterItem item : mAddressListResult) {
				if (addressId.equals(item.id)) {
					mLeftListPostitonArray[0] = mAddressListResult
							.indexOf(item);
					mRightListPositionArray[0] = 0;
					updateUI(ADDRESS_POSITION);
					break;
				}
				// The first-level id is checked before this item's children, so an id found at
				// both levels resolves to the first-level row.
				for (TabFilterItem itemSec : mAddressMapResult.get(item.name)) {
					if (addressId.equals(itemSec.id)) {
						isFind = true;
						mLeftListPostitonArray[0] = mAddressListResult
								.indexOf(item);
						mRightListPositionArray[0] = mAddressMapResult.get(
								item.name).indexOf(itemSec);
						updateUI(ADDRESS_POSITION);
						break;
					}
				}
				if (isFind) {
					break;
				}
			}
		}
		isFind = false;
		if (catagoryId != null) {
			for (TabFilterItem item : mCatogoryListResult) {
				if (catagoryId.equals(item.id)) {
					mLeftListPostitonArray[1] = mCatogoryListResult
							.indexOf(item);
					mRightListPositionArray[1] = 0;
					updateUI(SORT_POSITION);
					break;
				}
				for (TabFilterItem itemSec : mCatogoryMapResult.get(item.name)) {
					if (catagoryId.equals(itemSec.id)) {
						isFind = true;
						mLeftListPostitonArray[1] = mCatogoryListResult
								.indexOf(item);
						mRightListPositionArray[1] = mCatogoryMapResult.get(
								item.name).indexOf(itemSec);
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

	/**
	 * The label is the child at the right index under the first-level name at the left index; e.g.
	 * left 2, right 1 shows the second child of the third address. The order tab reads mSortList
	 * by the right index only.
	 */
	private void updateUI(int index) {
		switch (index) {
		case ADDRESS_POSITION:
			mTabText[index].setText(mAddressMap.get(
					mAddressList.get(mLeftListPostitonArray[index])).get(
					mRightListPositionArray[index]));
			break;
		case SORT_POSITION:
			mTabText[index].setText(mCatogoryMap.get(
					mCatogoryList.get(mLeftListPostitonArray[index])).get(
					mRightListPositionArray[index]));
			break;
		case ORDER_POSITION:
			mTabText[index].setText(mSortList.get(mRightListPositionArray[index]));
			break;
		}
	}

	private void setTabListener() {
		// A click on the open tab closes its list; a click on another tab replaces it.
		mTabLayout[0].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDisableFirtstTab) {
					if (mFliterSection != ADDRESS_POSITION) {
						mFliterSection = ADDRESS_POSITION;
						displayTabList();
					} else {
						removeFragment();
					}
				}
			}
		});
		mTabLayout[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFliterSection != SORT_POSITION) {
					mFliterSection = SORT_POSITION;
					displayTabList();
				} else {
					removeFragment();
				}
			}
		});
		mTabLayout[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFliterSection != ORDER_POSITION) {
					mFliterSection = ORDER_POSITION;
					displayTabList();
				} else {
					removeFragment();
				}
			}
		});
	}

	/**
	 * NO_POSITION matches no index, so every tab loses its highlight.
	 */
	private void setTabSelectBackground(int position) {
		if (mTabLayout != null) {
			for (int i = 0; i < mTabLayout.length; i++) {
				if (i == position) {
					mTabLayout[i].setBackgroundResource(R.drawable.tab_bg_active);
				} else {
					mTabLayout[i].setBackgroundDrawable(null);
				}
			}
		}
	}

	private void displayTabList() {
		setTabSelectBackground(mFliterSection);
		// The fragment gets the stored rows so it can mark the current pick; the order tab passes
		// no map because its list has one level.
		mFliterFragment = CompTabFragment.getComTabFragmentInstance();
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
	 * The tab state is reset first; the fragment is removed only while it is shown, so repeated
	 * calls do nothing more.
	 */
	protected void removeFragment() {
		mFliterSection = NO_POSITION;
		setTabSelectBackground(mFliterSection);
		if (mFliterFragment != null && !isFragmentRemove) {
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			mFragmentTransaction.setCustomAnimations(R.anim.anim_fragment_out,
					R.anim.anim_fragment_remove);
			mFragmentTransaction.remove(mFliterFragment);
			mFragmentTransaction.commit();
			isFragmentRemove=true;
		}
	}

	/**
	 * 通过Fragment替换FrameLayout进行筛选
	 * @param fragment
	 **/
	private void showFragment(Fragment fragment){
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.setCustomAnimations(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
		// replace swaps out any list already in the container, so switching tabs needs no separate
		// remove.
		mFragmentTransaction.replace(R.id.flReplaceToFlipter, fragment);
		mFragmentTransaction.commit();
		isFragmentRemove=false;
	}

	/**
	 * comTabFragment响应点击
	 * */
	@Override
	public void fragmentCallBack(int leftListPostiton, int rightListPosition) {
		// The pick must be stored before removeFragment, which sets mFliterSection to NO_POSITION
		// and so makes it unusable as an index.
		mLeftListPostitonArray[mFliterSection] = leftListPostiton;
		mRightListPositionArray[mFliterSection] = rightListPosition;
		updateUI(mFliterSection);
		removeFragment();
		// getTabParams runs after the update, so the search carries the new pick.
		sendSearchRequest(getTabParams());
	}

	@Override
	public void afterFragmentRemove() {
		mFliterSection = NO_POSITION;
		setTabSelectBackground(mFliterSection);
		isFragmentRemove=true;
	}

	/**
	 * 获取tab参数的String[]
	 * */
	protected String[] getTabParams() {
		// The result holds the address first and second ids, the category first and second ids,
		// and the sort row as a decimal string, e.g. sort row 2 gives "2".
		String[] params = new String[5];
		String addressIdA = mAddressListResult.get(
				mLeftListPostitonArray[ADDRESS_POSITION]).id;
		String addressIdB = mAddressMapResult.get(
				mAddressListResult.get(mLeftListPostitonArray[ADDRESS_POSITION]).name)
				.get(mRightListPositionArray[ADDRESS_POSITION]).id;
		String catogoryIdA = mCatogoryListResult.get(
				mLeftListPostitonArray[SORT_POSITION]).id;
		String catogoryIdB = mCatogoryMapResult.get(
				mCatogoryListResult.get(mLeftListPostitonArray[SORT_POSITION]).name)
				.get(mRightListPositionArray[SORT_POSITION]).id;
		params[0] = addressIdA;
		params[1] = addressIdB;
		params[2] = catogoryIdA;
		params[3] = catogoryIdB;
		params[4] = String.valueOf(mRightListPositionArray[ORDER_POSITION]);
		// For category id 1006 or 1007 the address ids are dropped, tab 0 is disabled and shows
		// the selected city name; any other category enables it again.
		if ("1006".equals(catogoryIdA) || "1007".equals(catogoryIdA)) {
			params[0] = null;
			params[1] = null;
			setDisableFirtstTab(true);
			mTabText[0].setText(SuningLifeApplication.getInstance().selectedCity);
		} else {
			setDisableFirtstTab(false);
		}
		return params;
	}

	/**
	 * 重置tab
	 * */
	protected void resetTab() {
		// Every tab goes back to row 0 and its label is refreshed.
		if (isTabUsed) {
			getTabData();
			mLeftListPostitonArray = new int[3];
			mRightListPositionArray = new int[3];
			updateUI(ADDRESS_POSITION);
			updateUI(SORT_POSITION);
			updateUI(ORDER_POSITION);
		} else {
			findViewById(R.id.tab_filter).setVisibility(View.GONE);
		}
	}

	/**
	 * 菜单打开时处理
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open filter list; otherwise, if the last tab was groupbuy, it
		// switches to tab 0 instead of leaving.
		if (!isFragmentRemove) {
			removeFragment();
		} else {
			if (null != getLastTab() && getLastTab().equals("groupbuy")) {
				changeTab(0);
			} else {
				super.onBackPressed();
			}
		}

	}

	public void setDisableFirtstTab(boolean isDisableFirtstTab) {
		this.isDisableFirtstTab = isDisableFirtstTab;
	}



}
