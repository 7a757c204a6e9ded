/*
 * Abstract base activity for a three-tab filter bar: address (index 0), category (index 1) and
 * sort order (index 2). A subclass supplies the filter data through getTabData, and initFilterData
 * turns those TabFilterItem lists and maps into name-only lists and maps used for tab labels and
 * for the popup CompTabFragment. Each tab's selection is a pair of indices in
 * mLeftListPostitonArray and mRightListPositionArray, shared by updateUI, displayTabList,
 * getTabParams and both setTabSelect methods. Clicking a tab shows the fragment with that tab's
 * data. The fragment reports a choice through fragmentCallBack, which updates the label, closes
 * the fragment and calls sendSearchRequest with the ids from getTabParams.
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
import com.mivaro.mobile.life.SuningLifeFragmentActivity;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CompTabFragmentActivity
 * @Description: 用作tab点击的fragment基类
 */
public abstract class CompTabFragmentActivity extends SuningLifeFragmentActivity implements CompTabFragment.TabFragmentListener {
    /**
     * @Fields mCatogoryList: 分类tab列表 parent
     * @Fields mCatogoryMap: 分类tab列表 child
     */
    public Map<String, List<String>> mAddressMap = new HashMap<String, List<String>>();
    /**
     * Name-only mirrors of the *Result collections: the list holds first-level names, and the map,
     * keyed by first-level name, holds the second-level names shown in the fragment.
     */
    public List<String> mAddressList = new ArrayList<String>();
    public Map<String, List<String>> mCatogoryMap = new HashMap<String, List<String>>();
    public List<String> mCatogoryList = new ArrayList<String>();

    /**
     * Filled from getTabData; each second-level map is keyed by the first-level item's name, not
     * its id, so every first-level name needs a map entry.
     */
    public Map<String, List<TabFilterItem>> mAddressMapResult = new HashMap<String, List<TabFilterItem>>();
    public List<TabFilterItem> mAddressListResult = new ArrayList<TabFilterItem>();
    public Map<String, List<TabFilterItem>> mCatogoryMapResult = new HashMap<String, List<TabFilterItem>>();
    public List<TabFilterItem> mCatogoryListResult = new ArrayList<TabFilterItem>();

    public List<String> mSortList = new ArrayList<String>();
    protected boolean isFirstTab;
    public String mCityId;
    public String mLongitude;
    public String mLatitude;
    /**
     * Per-tab selection indices (0 address, 1 category, 2 order). Left is the first-level index
     * and right the second-level index; the order tab uses only the right index, as a position in
     * mSortList.
     */
    private int[] mLeftListPostitonArray = new int[3];
    private int[] mRightListPositionArray = new int[3];
    /**
     * When true, address tab clicks are ignored and setTabSelect leaves the address label alone.
     */
    private boolean isDisableFirtstTab;// 特定显示城市，将禁用商圈筛选

    private TextView[] mTabText = new TextView[3];
    private LinearLayout[] mTabLayout;
    private final int NO_POSITION = -1;
    private final int ADDRESS_POSITION = 0;
    private final int SORT_POSITION = 1;
    private final int ORDER_POSITION = 2;
    /**
     * Tab whose fragment is currently open, or NO_POSITION. fragmentCallBack uses it as an array
     * index, so a callback is expected only while a tab is open.
     */
    private int mFliterSection = NO_POSITION;

    /**
     * True while no filter fragment is shown; removeFragment and onBackPressed check it.
     */
    protected boolean isFragmentRemove = true;
    private CompTabFragment mFliterFragment;
    private FragmentTransaction mFragmentTransaction;

    public abstract void sendSearchRequest(String... params);

    public abstract Map<String, Object> getTabData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // City id and coordinates are read once, when the activity is created.
        initCityDate();
    }

    /**
     * Must run after the layout with the tab views has been set, because initTabComponent looks
     * the views up and setTabListener attaches listeners to them.
     */
    protected void initTab() {
        initTabComponent();
        setTabListener();
        initFilterData(false);
    }

    /**
     * 初始化city与经纬度信息.
     */
    private void initCityDate() {
        /**获取城市定位及经纬度 **/
        mCityId = SuningLifeApplication.getInstance().selectedCityId;
        // 请注意：只有经纬度不为0.0的时候才会进入到此处.
        if (SuningLifeApplication.getInstance().localLatitude != 0.0
                && SuningLifeApplication.getInstance().localLongitude != 0.0) {
            // Coordinates are stored only when both are non-zero; otherwise mLatitude and
            // mLongitude stay null and are logged as null.
            mLatitude = String.valueOf(SuningLifeApplication.getInstance().localLatitude);
            mLongitude = String.valueOf(SuningLifeApplication.getInstance().localLongitude);
        }
        LogX.d("search", "mLatitude: " + mLatitude + "   mLongitude " + mLongitude);
    }

    /**
     * With isFilterPre true, the current selection is read as ids before the data is replaced and
     * is applied again by id afterwards, so a reload keeps the user's choice wherever the ids
     * still exist.
     */
    protected void initFilterData(boolean isFilterPre) {
        String[] params = null;
        if (isFilterPre) {
            params = getTabParams();
        }
        Map<String, Object> filterDataMap = getTabData();
        // getTabData must return these keys: catogoryList, catogoryMap, addressList, addressMap
        // and orderList.
        mCatogoryListResult = (List<TabFilterItem>) filterDataMap.get("catogoryList");
        mCatogoryMapResult = (Map<String, List<TabFilterItem>>) filterDataMap.get("catogoryMap");
        mAddressListResult = (List<TabFilterItem>) filterDataMap.get("addressList");
        mAddressMapResult = (Map<String, List<TabFilterItem>>) filterDataMap.get("addressMap");
        mSortList.clear();
        mSortList = (List<String>) filterDataMap.get("orderList");

        // Placeholders are added before the name lists are built, so each tab has at least one
        // first-level entry and index 0 is valid in updateUI and getTabParams.
        setDataWithListEmpty();

        mCatogoryList.clear();
        mAddressList.clear();
        mCatogoryMap.clear();
        mAddressMap.clear();

        for (TabFilterItem item : mCatogoryListResult) {
            mCatogoryList.add(item.name);
            List<String> items = new ArrayList<String>();
            // Looks up children by the first-level name; each name in the result list needs an
            // entry in the result map.
            for (TabFilterItem item2 : mCatogoryMapResult.get(item.name)) {
                items.add(item2.name);
            }
            mCatogoryMap.put(item.name, items);
        }

        for (TabFilterItem item : mAddressListResult) {
            mAddressList.add(item.name);
            List<String> items = new ArrayList<String>();
            for (TabFilterItem item2 : mAddressMapResult.get(item.name)) {
                items.add(item2.name);
            }
            mAddressMap.put(item.name, items);
        }

        if (isFilterPre) {
            // Only address and category are applied again; params[4], the order index, is not used
            // here.
            setTabSelect(params[0], params[1], params[2], params[3]);
        }
    }

    /**
     * When a map is empty, the placeholder maps to the first-level list itself. Example: empty
     * address data gives the list [placeholder] and the map {placeholder: [placeholder]}, so left
     * 0 and right 0 show the placeholder name.
     */
    private void setDataWithListEmpty() {
        // 列表为空时填充默认项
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

    private void initTabComponent() {
        // Array slots follow the index constants: one is address, two is category, three is order.
        mTabText[0] = (TextView) findViewById(R.id.tab_one_text);
        mTabText[1] = (TextView) findViewById(R.id.tab_two_text);
        mTabText[2] = (TextView) findViewById(R.id.tab_three_text);

        mTabLayout = new LinearLayout[3];
        mTabLayout[0] = (LinearLayout) findViewById(R.id.tab_one_btn);
        mTabLayout[1] = (LinearLayout) findViewById(R.id.tab_two_btn);
        mTabLayout[2] = (LinearLayout) findViewById(R.id.tab_three_btn);
    }

    /**
     * @param address_0 地点id
     * @param address_1 地点二级id
     * @param catogory_0 分类id
     * @param catogory_1 分类二级id
     * @return void
     * @Title: setTabSelect
     * @Description: 外部跳转控制
     */
    private void setTabSelect(String address_0, String address_1, String catogory_0, String catogory_1) {
        // If the address list has the nearby entry and no address id is given, the previous
        // address indices are kept instead of being reset to the first entry.
        boolean isInAddress = false;// 标识商区中是否包含附近商区
        int tmpLeft = 0;
        int tmpRight = 0;
        if (mAddressList.contains("附近")) {
            isInAddress = true;
            tmpLeft = mLeftListPostitonArray[0];
            tmpRight = mRightListPositionArray[0];
        }
        // Address and category indices go back to 0, so unmatched ids select the first entries;
        // the order index in slot 2 is left unchanged.
        mLeftListPostitonArray[0] = 0;
        mLeftListPostitonArray[1] = 0;
        mRightListPositionArray[0] = 0;
        mRightListPositionArray[1] = 0;
        // Matches the first-level id, then the second-level id among that item's children.
        // Example: address_0 matches the item at index 2 and address_1 matches its child at index
        // 1, which gives left[0]=2 and right[0]=1.
        if (address_0 != null) {
            for (TabFilterItem item : mAddressListResult) {
                if (address_0.equals(item.id)) {
                    mLeftListPostitonArray[0] = mAddressListResult.indexOf(item);
                    if (address_1 != null) {
                        for (TabFilterItem itemSec : mAddressMapResult.get(item.name)) {
                            if (address_1.equals(itemSec.id)) {
                                mRightListPositionArray[0] = mAddressMapResult.get(item.name).indexOf(itemSec);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            if (isInAddress) {
                mLeftListPostitonArray[0] = tmpLeft;
                mRightListPositionArray[0] = tmpRight;
            }
        }
        // In initFilterData, getTabParams runs before this and may have set the disable flag and
        // written the city name into the address label; skipping updateUI keeps that text.
        if(!isDisableFirtstTab) {
        	updateUI(ADDRESS_POSITION);
		}

        if (catogory_0 != null) {
            for (TabFilterItem item : mCatogoryListResult) {
                if (catogory_0.equals(item.id)) {
                    mLeftListPostitonArray[1] = mCatogoryListResult.indexOf(item);
                    if (catogory_1 != null) {
                        for (TabFilterItem itemSec : mCatogoryMapResult.get(item.name)) {
                            if (catogory_1.equals(itemSec.id)) {
                                mRightListPositionArray[1] = mCatogoryMapResult.get(item.name).indexOf(itemSec);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The category label is always refreshed; the order label is not touched here.
        updateUI(SORT_POSITION);
    }

    /**
     * Takes one id per tab. It first resets every index to 0 and refreshes all three labels, so a
     * tab whose id is not found shows its first entry.
     */
    public void setTabSelect(String address_0, String catogory_0) {
        boolean isFind = false;// 标识是否匹配到即停止
        mLeftListPostitonArray = new int[3];
        mRightListPositionArray = new int[3];
		updateUI(ORDER_POSITION);
		updateUI(ADDRESS_POSITION);
		updateUI(SORT_POSITION);

        if (address_0 != null) {
            for (TabFilterItem item : mAddressListResult) {
                if (address_0.equals(item.id)) {
                    // A first-level match selects that item with its first child (right index 0).
                    mLeftListPostitonArray[0] = mAddressListResult.indexOf(item);
                    mRightListPositionArray[0] = 0;
                    updateUI(ADDRESS_POSITION);
                    break;
                }
                // If the first-level id does not match, that item's children are searched before
                // moving to the next first-level item. Example: a category id equal to the second
                // child of the third category gives left[1]=2 and right[1]=1.
                for (TabFilterItem itemSec : mAddressMapResult.get(item.name)) {
                    if (address_0.equals(itemSec.id)) {
                        isFind = true;
                        mLeftListPostitonArray[0] = mAddressListResult.indexOf(item);
                        mRightListPositionArray[0] = mAddressMapResult.get(item.name).indexOf(itemSec);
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
        if (catogory_0 != null) {
            // The label lets a child match leave both loops at once.
            outside_loop: for (TabFilterItem item : mCatogoryListResult) {
                if (catogory_0.equals(item.id)) {
                    mLeftListPostitonArray[1] = mCatogoryListResult.indexOf(item);
                    mRightListPositionArray[1] = 0;
                    updateUI(SORT_POSITION);
                    break;
                }
                for (TabFilterItem itemSec : mCatogoryMapResult.get(item.name)) {
                    if (catogory_0.equals(itemSec.id)) {
                        isFind = true;
                        mLeftListPostitonArray[1] = mCatogoryListResult.indexOf(item);
                        mRightListPositionArray[1] = mCatogoryMapResult.get(item.name).indexOf(itemSec);
                        updateUI(SORT_POSITION);
                        break outside_loop;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        }
    }

    /**
     * Address and category labels show the second-level name at (left, right), for example
     * mCatogoryMap.get(mCatogoryList.get(2)).get(1). The order label shows mSortList at the right
     * index. The indices must be in range for the current lists.
     */
    private void updateUI(int position) {
        switch (position) {
            case ADDRESS_POSITION:
                mTabText[position].setText(mAddressMap.get(mAddressList.get(mLeftListPostitonArray[position])).get(
                        mRightListPositionArray[position]));
                break;
            case SORT_POSITION:
                mTabText[position].setText(mCatogoryMap.get(mCatogoryList.get(mLeftListPostitonArray[position])).get(
                        mRightListPositionArray[position]));
                break;
            case ORDER_POSITION:
                mTabText[position].setText(mSortList.get(mRightListPositionArray[position]));
                break;
            default:
                break;
        }
    }

    private void setTabListener() {
        // Clicking the open tab closes its fragment; clicking another tab switches mFliterSection
        // and shows that tab's list.
        mTabLayout[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isDisableFirtstTab) {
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
     * Highlights only the tab at position; NO_POSITION (-1) matches no index, so all highlights
     * are cleared.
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

    /**
     * Gives the fragment the name lists and maps, not the TabFilterItem results, with the tab's
     * current indices so its lists can reflect the current choice.
     */
    private void displayTabList() {
        setTabSelectBackground(mFliterSection);
        mFliterFragment = CompTabFragment.getComTabFragmentInstance();
        switch (mFliterSection) {
            case ADDRESS_POSITION:
                mFliterFragment.setParams(mFliterSection, mLeftListPostitonArray[mFliterSection],
                        mRightListPositionArray[mFliterSection], mAddressList, mAddressMap);
                break;
            case SORT_POSITION:
                mFliterFragment.setParams(mFliterSection, mLeftListPostitonArray[mFliterSection],
                        mRightListPositionArray[mFliterSection], mCatogoryList, mCatogoryMap);
                break;
            case ORDER_POSITION:
                mFliterFragment.setParams(mFliterSection, mLeftListPostitonArray[mFliterSection],
                        mRightListPositionArray[mFliterSection], mSortList, null);
                break;
            default:
                break;
        }
        showFragment(mFliterFragment);
    }

    /**
     * Always clears the open section and the highlight; the remove transaction runs only when a
     * fragment is on screen.
     */
    protected void removeFragment() {
        mFliterSection = NO_POSITION;
        setTabSelectBackground(mFliterSection);
        if (null != mFliterFragment && !isFragmentRemove) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.anim_fragment_out, R.anim.anim_fragment_remove);
            mFragmentTransaction.remove(mFliterFragment);
            mFragmentTransaction.commit();
            isFragmentRemove = true;
        }
    }

    private void showFragment(Fragment fragment) {
        /* 加载添加fragment */
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
        // Uses replace, so switching tabs while one is open swaps the fragment without removing it
        // first.
        mFragmentTransaction.replace(R.id.flReplaceToFlipter, fragment);
        mFragmentTransaction.commit();
        isFragmentRemove = false;
    }

    @Override
    public void fragmentCallBack(int leftListPostiton, int rightListPosition) {
        // Indices must be stored and the label updated before removeFragment, because
        // removeFragment sets mFliterSection to NO_POSITION.
        mLeftListPostitonArray[mFliterSection] = leftListPostiton;
        mRightListPositionArray[mFliterSection] = rightListPosition;
        updateUI(mFliterSection);
        removeFragment();
        sendSearchRequest(getTabParams());
    }

    @Override
    public void afterFragmentRemove() {
        mFliterSection = NO_POSITION;
        setTabSelectBackground(mFliterSection);
        isFragmentRemove = true;
    }

    /**
     * Returns five values: first- and second-level address ids, first- and second-level category
     * ids, and the order index as a string. Example: right[2]=2 gives params[4]="2". The call also
     * sets or clears the address-tab disable flag.
     */
    protected String[] getTabParams() {
        String[] params = new String[5];
        String address_0 = mAddressListResult.get(mLeftListPostitonArray[0]).id;

        String address_1 = mAddressMapResult.get(mAddressListResult.get(mLeftListPostitonArray[0]).name).get(
                mRightListPositionArray[0]).id;

        String catogory_0 = mCatogoryListResult.get(mLeftListPostitonArray[1]).id;
        String catogory_1 = mCatogoryMapResult.get(mCatogoryListResult.get(mLeftListPostitonArray[1]).name).get(
                mRightListPositionArray[1]).id;

        params[0] = address_0;
        params[1] = address_1;
        params[2] = catogory_0;
        params[3] = catogory_1;
        params[4] = String.valueOf(mRightListPositionArray[2]);
        
        // For these two category ids the address filter is dropped, the address tab is disabled
        // and shows the selected city name; any other category enables it again.
        if("1006".equals(catogory_0) || "1007".equals(catogory_0) ) {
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
     * The return value of getTabData is not used here, so the lists keep their current content;
     * every index goes back to 0 and each label shows its first entry.
     */
    protected void resetTab() {
        getTabData();
        mLeftListPostitonArray = new int[3];
        mRightListPositionArray = new int[3];
        updateUI(ADDRESS_POSITION);
        updateUI(SORT_POSITION);
        updateUI(ORDER_POSITION);
    }

    @Override
    public void onBackPressed() {
        // An open filter fragment is closed first; only when none is shown does back switch tabs
        // or finish.
        if (!isFragmentRemove) {
            removeFragment();
        } else {
            if (getLastTab() != null && getLastTab().equals("groupbuy")) {
                changeTab(0);
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * Set by getTabParams according to the selected category.
     */
    public void setDisableFirtstTab(boolean isDisableFirtstTab) {
		this.isDisableFirtstTab = isDisableFirtstTab;
	}
}
