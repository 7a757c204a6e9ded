/*
 * Shows a paged, pull-to-refresh list of group buy deals, filtered by area or distance, category
 * and sort order, either around the user's position or across the whole city. onCreate binds the
 * views and listeners, then initData creates the GroupBuyListAdapter, gives it mHandler, and loads
 * the first page. Messages on mHandler deliver filter data, or report that there is none. The
 * handler builds the filter tabs once and later refreshes the filters. Each tab selection arrives
 * in sendSearchRequest, which turns the tab parameters into search fields and reloads the list
 * through updateAdapter, while getTabData supplies the menu contents.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.CompTabFragmentWithSlidingActivity;
import com.mivaro.mobile.life.ui.groupbuy.adapter.GroupBuyListAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearby group buy list activity
 * 
 */
public class GroupBuyNearListActivity extends CompTabFragmentWithSlidingActivity {

    /**
     * The near category identification
     */
    public static final String NEAR_DISTANCE_ID = "1000";

    /**
     * All categories mark
     */
    public static final String ALL_CATEGORIES_ID = "1001";

    /**
     * Id string
     */
    private static final String CONST_ID = "id";

    /**
     * List mRefreshListView
     */
    private RefreshListView mRefreshListView;

    /**
     * The search box
     */
    private TextView mSearchInput;

    /**
     * The map button
     */
    private Button mMapButton;

    /**
     * Every page shows the number of items
     */
    private static final String PAGE_SIZE = "12";

    /**
     * List of data adapter
     */
    private GroupBuyListAdapter mGroupBuyListAdapter;

    /**
     * First load flag
     */
    private boolean mIsFirstLoading = true;

    /**
     * Sort type
     */
    private String mSortType = "00";

    /**
     * Into the interface from the nearby
     */
    private boolean mIsShowNear;

    /**
     * The latitude and longitude
     */
    private String mLatlng;

    /**
     * The category ID
     */
    private String mCategoryId;

    /**
     * The regional identification
     */
    private String mAreaId;

    /**
     * Sector ID
     */
    private String mBusinessId;

    /**
     * Distance
     */
    private String mDistance;

    /**
     * Filter the data of the Map
     */
    private Map<String, JSONDataHolder> mFilterDataList;

    /**
     * Filter the data of the entity
     */
    private TabFilterItem mFilterItem;

    /**
     * Program map page data
     */
    private Map<String, String> mMapData;

    /**
     * Message carrying the filter data
     */
    private static final int THREAD_STATE_INIT = 4868;

    /**
     * Message sent when no filter data is delivered
     */
    private static final int THREADD_FINISH = 4869;

    /**
     * Thread Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first message of either kind builds the tabs. On first load the near mode
            // preselects the 1000m distance and all categories, while the city-wide mode
            // preselects only all categories.
            switch (msg.what) {
                case THREAD_STATE_INIT:
                    // Filter data
                    mFilterDataList = (Map<String, JSONDataHolder>) msg.obj;
                    // mIsFirstLoading is cleared only after initTab and setTabSelect have run, so
                    // getTabData called during them still takes the first-load branch and uses the
                    // application-wide lists.
                    if (mIsFirstLoading) {
                        initTab();
                        if (mIsShowNear) {
                            setTabSelect(NEAR_DISTANCE_ID, ALL_CATEGORIES_ID);
                        } else {
                            setTabSelect(null, ALL_CATEGORIES_ID);
                        }
                        mIsFirstLoading = false;
                    } else {
                        // Later filter messages have already replaced mFilterDataList above, so
                        // initFilterData works with the newly delivered data.
                        initFilterData(true);
                    }
                    break;
                // Builds the tabs without storing any filter data; on later loads this message is
                // ignored.
                case THREADD_FINISH:
                    if (mIsFirstLoading) {
                        initTab();
                        if (mIsShowNear) {
                            setTabSelect(NEAR_DISTANCE_ID, ALL_CATEGORIES_ID);
                        } else {
                            setTabSelect(null, ALL_CATEGORIES_ID);
                        }
                        mIsFirstLoading = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponents looks up views, and initData runs last
        // because it needs mRefreshListView to build the adapter.
        setContentView(R.layout.activity_group_buy_list);
        backToLastPage(this);
        initComponents();
        setListener();
        initData();
    }

    /**
     * Initialize the wedgets
     */
    private void initComponents() {
        mRefreshListView = (RefreshListView) findViewById(R.id.groupbuy_list);
        mMapButton = (Button) findViewById(R.id.btn_map);
        mSearchInput = (TextView) findViewById(R.id.tv_title_search);
    }

    /**
     * Initialize the data
     */
    private void initData() {
        Intent intent = getIntent();
        // Near mode is on only when the extra is present and equals 0; a missing extra or any
        // other value keeps the city-wide mode.
        if (intent.hasExtra("isShowNear")) {
            if (intent.getIntExtra("isShowNear", 1) == 0) {
                mIsShowNear = true;
            }
        }
        mGroupBuyListAdapter = new GroupBuyListAdapter(mRefreshListView, this, mHandler);
        if (mIsShowNear) {
            // mLatitude and mLongitude are joined as "lat,lng". The initial distance "1" matches
            // the 1000m tab that the handler preselects, since sendSearchRequest turns 1000 into
            // 1000 / 1000 = "1".
            mLatlng = mLatitude + "," + mLongitude;
            mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, null, null, ALL_CATEGORIES_ID, mLatlng, "1");
        } else {
            mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, null, null, ALL_CATEGORIES_ID, null, null);
        }
        // isRefresh is false, so the first page loads without resetting the adapter.
        updateAdapter(mGroupBuyListAdapter, false);
    }

    /**
     * Set up the listener
     */
    private void setListener() {
        mSearchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                removeFragment();
                Intent intent = new Intent(GroupBuyNearListActivity.this, GroupBuySearchActivity.class);
                startActivity(intent);
            }
        });
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position is shifted down by one before indexing the adapter's bean
                // list, so list position 1 opens the first bean.
                GroupBuyListDataBean bean = mGroupBuyListAdapter.getmDataBeanList().get(position - 1);
                Intent intent = new Intent(GroupBuyNearListActivity.this, GroupBuyDetailActivity.class);
                intent.putExtra("tuanGouType", bean.goodSrc);
                intent.putExtra("isReserve", bean.reserve);
                // Source "1" sends goodId under "id"; any other source, null included, sends
                // snProId.
                if ("1".equals(bean.goodSrc)) {
                    intent.putExtra(GroupBuyNearListActivity.CONST_ID, bean.goodId);
                } else {
                    intent.putExtra(GroupBuyNearListActivity.CONST_ID, bean.snProId);
                }
                startActivity(intent);
            }
        });
        mMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty list is checked before the loading state, so an empty list that is
                // still loading shows the no-data toast.
                if (mGroupBuyListAdapter.getmDataBeanList().size() == 0) {
                    displayToastShort("列表无数据，无法进入地图页");
                } else if (mGroupBuyListAdapter.getIsLoading()) {
                    displayToastShort("列表正在加载，无法进入地图页");
                } else {
                    Intent intent = new Intent(GroupBuyNearListActivity.this, GroupBuyMapActivity.class);
                    mMapData = mGroupBuyListAdapter.getMapData();
                    // The map data is kept in mMapData and cast to HashMap so it travels in the
                    // intent as a Serializable extra.
                    intent.putExtra("mapData", (HashMap<String, String>) mMapData);
                    startActivity(intent);
                }
            }
        });
        mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh passes isRefresh true, so setAdapterRefresh runs before the
                // content reloads.
                updateAdapter(mGroupBuyListAdapter, true);
            }

        });
    }

    /**
     * The data is set to list, and then list loading data
     * 
     * @param isRefresh
     *            Whether need to refresh the adapter
     */
    private void updateAdapter(CompRequestListAdapter adapter, boolean isRefresh) {
        // The adapter is attached, and also registered as the scroll listener, only the first
        // time. Later calls reuse the attached adapter and only trigger a load.
        if (mRefreshListView.getAdapter() == null) {
            mRefreshListView.setAdapter(adapter);
            mRefreshListView.setOnScrollListener(adapter);
        }
        if (isRefresh) {
            adapter.setAdapterRefresh();
        }
        adapter.loadContent(false);
    }

    /**
     * The parameter array index is:<br>
     * 0: Area ID;<br>
     * 1: Business district ID, or distance in meters when nearby;<br>
     * 3: Category ID;<br>
     * 4: Order;
     */
    @Override
    public void sendSearchRequest(String... params) {
        // params[4] is the index into the order menu. In near mode index 1 becomes sort 7 and
        // indices above 1 drop by one, e.g. "2" becomes "1" and gives "01". That matches the
        // city-wide menu, where getOrderList removes entry 1 and the same option sits at index 1.
        // Non-numeric values make Integer.parseInt throw.
        if (params[4] != null) {
            if (mIsShowNear) {
                if ("1".equals(params[4])) {
                    params[4] = "7";
                } else if (!"0".equals(params[4])) {
                    params[4] = String.valueOf(Integer.parseInt(params[4]) - 1);
                }
            }
            // For example, near index "1" becomes "07" and index "0" becomes "00"; a null order
            // falls back to "00".
            mSortType = "0" + params[4];
        } else {
            mSortType = "00";
        }
        mCategoryId = params[3];
        if (mIsShowNear) {
            mLatlng = mLatitude + "," + mLongitude;
            // A null area with a business value means a nearby distance was chosen. Its id is in
            // meters and is sent in kilometres: "500" becomes "0.5", while "3000" becomes "3"
            // through integer division.
            if (params[0] == null && params[1] != null) {
                mAreaId = null;
                mBusinessId = null;
                if ("500".equals(params[1])) {
                    mDistance = "0.5";
                } else {
                    mDistance = String.valueOf(Integer.parseInt(params[1]) / 1000);
                }
            } else {
                // An area or business selection in near mode clears the distance but still sends
                // the location.
                mDistance = null;
                mAreaId = params[0];
                mBusinessId = params[1];
            }
        } else {
            // City-wide searches send neither location nor distance.
            mLatlng = null;
            mDistance = null;
            mAreaId = params[0];
            mBusinessId = params[1];
        }
        // Category 1006001 is searched as its parent category 1006
        if ("1006001".equals(mCategoryId)) {
            mCategoryId = "1006";
        }
        // Category 1006 without a distance searches the whole city by using mCityId as the area,
        // replacing any chosen area.
        if ("1006".equals(mCategoryId) && mDistance == null) {
            mAreaId = mCityId;
        }
        // The fourth argument stays null here because the keyword is used only by the search
        // screen.
        mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, mAreaId, mBusinessId, mCategoryId, mLatlng,
                mDistance);
        updateAdapter(mGroupBuyListAdapter, false);
    }

    /**
     * Get the data construction drop-down reset interface required
     */
    @Override
    public Map<String, Object> getTabData() {
        // Returns the order list plus the area and category lists and maps under fixed keys, and
        // the consumer must use the same spellings, e.g. "catogoryList".
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Sort date
        dataMap.put("orderList", getOrderList());
        List<TabFilterItem> addressList = new ArrayList<TabFilterItem>();
        Map<String, List<TabFilterItem>> addressMap = new HashMap<String, List<TabFilterItem>>();
        List<TabFilterItem> catagoryList = new ArrayList<TabFilterItem>();
        Map<String, List<TabFilterItem>> catagoryMap = new HashMap<String, List<TabFilterItem>>();
        if (mIsFirstLoading) {
            // Address date
            addressList.addAll(SuningLifeApplication.getInstance().mAreaList);
            addressMap.putAll(SuningLifeApplication.getInstance().mAreaMap);
            catagoryList.addAll(SuningLifeApplication.getInstance().mGroupTypeList);
            catagoryMap.putAll(SuningLifeApplication.getInstance().mGroupTypeMap);
            // City-wide mode drops the second address entry and the "附近" submenu, and only when
            // each has more than one element.
            if (!mIsShowNear) {
                if (addressList.size() > 1) {
                    addressList.remove(1);
                }
                if (addressMap.size() > 1) {
                    addressMap.remove("附近");
                }
            }
        } else {
            // Requires mFilterDataList, which only a filter message sets.
            setAddressListFromJson(addressList, addressMap);
            setCatagoryListFromJson(catagoryList, catagoryMap);
        }
        // Address menu mapping
        dataMap.put("addressList", addressList);
        dataMap.put("addressMap", addressMap);
        // Category menu data
        dataMap.put("catogoryList", catagoryList);
        dataMap.put("catogoryMap", catagoryMap);
        return dataMap;
    }

    /**
     * Sort the date
     */
    private List<String> getOrderList() {
        List<String> orderList = new ArrayList<String>();
        String[] order = getResources().getStringArray(R.array.groupBuyOrder);
        for (String anOrder : order) {
            orderList.add(anOrder);
        }
        // City-wide mode drops order entry 1, the option that near mode sends as sort 7.
        if (!mIsShowNear) {
            orderList.remove(1);
        }
        return orderList;
    }

    /**
     * Extract the data from the JSON
     * 
     * @param addressList
     *            Address menu find collection
     * @param addressMap
     *            Address menu mapping
     */
    private void setAddressListFromJson(List<TabFilterItem> addressList, Map<String, List<TabFilterItem>> addressMap) {
        // Without "areaList" the menus fall back to the application-wide lists, trimmed the same
        // way as on first load.
        if (mFilterDataList.containsKey("areaList")) {
            // Full address
            mFilterItem = new TabFilterItem();
            // The "all areas" entry has a null id both in the top menu and as the only item in its
            // own submenu, so choosing it sends no area.
            mFilterItem.name = "全部地区";
            mFilterItem.id = null;
            addressList.add(mFilterItem);
            List<TabFilterItem> firstadress = new ArrayList<TabFilterItem>();
            mFilterItem = new TabFilterItem();
            mFilterItem.name = "全部地区";
            mFilterItem.id = null;
            firstadress.add(mFilterItem);
            addressMap.put("全部地区", firstadress);
            // Nearby distances
            if (mIsShowNear) {
                mFilterItem = new TabFilterItem();
                mFilterItem.name = "附近";
                mFilterItem.id = null;
                addressList.add(mFilterItem);
                List<TabFilterItem> addressListAdd = new ArrayList<TabFilterItem>();
                mFilterItem = new TabFilterItem();
                mFilterItem.name = "500m";
                mFilterItem.id = "500";
                addressListAdd.add(mFilterItem);
                mFilterItem = new TabFilterItem();
                mFilterItem.name = "1000m";
                // The 1000m entry uses NEAR_DISTANCE_ID, the same id the handler passes to
                // setTabSelect when it preselects near mode.
                mFilterItem.id = NEAR_DISTANCE_ID;
                addressListAdd.add(mFilterItem);
                mFilterItem = new TabFilterItem();
                mFilterItem.name = "3000m";
                mFilterItem.id = "3000";
                addressListAdd.add(mFilterItem);
                mFilterItem = new TabFilterItem();
                mFilterItem.name = "5000m";
                mFilterItem.id = "5000";
                addressListAdd.add(mFilterItem);
                addressMap.put("附近", addressListAdd);
            }
            for (Map<String, JSONDataHolder> map : mFilterDataList.get("areaList").getList()) {
                mFilterItem = new TabFilterItem();
                mFilterItem.name = map.get("name").getString();
                mFilterItem.id = map.get(CONST_ID).getString();
                // An area named like the selected city ends the whole method: that area and every
                // area after it are left out, while earlier areas stay.
                if (SuningLifeApplication.getInstance().selectedCity.equals(mFilterItem.name)) {
                    return;
                }
                addressList.add(mFilterItem);
                String key = mFilterItem.name;
                List<TabFilterItem> addressList2 = new ArrayList<TabFilterItem>();
                mFilterItem = new TabFilterItem();
                // Each area submenu starts with an "all" entry with a null id, so choosing it
                // searches the area without narrowing it to a business district.
                mFilterItem.name = "全部" + key;
                mFilterItem.id = null;
                addressList2.add(mFilterItem);
                for (Map<String, JSONDataHolder> child : map.get("children").getList()) {
                    mFilterItem = new TabFilterItem();
                    mFilterItem.name = child.get("name").getString();
                    if (SuningLifeApplication.getInstance().selectedCity.equals(mFilterItem.name)) {
                        // A child named like the selected city stops only this area's child loop.
                        // The children already added are still stored under the area's key.
                        break;
                    }
                    mFilterItem.id = child.get(CONST_ID).getString();
                    addressList2.add(mFilterItem);
                }
                addressMap.put(key, addressList2);
            }
        } else {
            addressList.addAll(SuningLifeApplication.getInstance().mAreaList);
            addressMap.putAll(SuningLifeApplication.getInstance().mAreaMap);
            if (!mIsShowNear) {
                if (addressList.size() > 1) {
                    addressList.remove(1);
                }
                if (addressMap.size() > 1) {
                    addressMap.remove("附近");
                }
            }
        }
    }

    /**
     * Extract the category menu data from the JSON
     * 
     * @param catagoryList
     *            Category menu find collection
     * @param catagoryMap
     *            Category menu mapping
     */
    private void setCatagoryListFromJson(List<TabFilterItem> catagoryList, Map<String, List<TabFilterItem>> catagoryMap) {
        for (Map<String, JSONDataHolder> map : mFilterDataList.get("cataList").getList()) {
            mFilterItem = new TabFilterItem();
            mFilterItem.name = map.get("name").getString();
            mFilterItem.id = map.get(CONST_ID).getString();
            catagoryList.add(mFilterItem);
            String key = mFilterItem.name;
            List<TabFilterItem> catogoryList2 = new ArrayList<TabFilterItem>();
            mFilterItem = new TabFilterItem();
            mFilterItem.name = "全部" + key;
            // Unlike the area submenus, the "all" entry here carries the parent category's own id,
            // so choosing it searches the whole parent category.
            mFilterItem.id = map.get(CONST_ID).getString();
            catogoryList2.add(mFilterItem);
            for (Map<String, JSONDataHolder> child : map.get("children").getList()) {
                mFilterItem = new TabFilterItem();
                mFilterItem.name = child.get("name").getString();
                mFilterItem.id = child.get(CONST_ID).getString();
                catogoryList2.add(mFilterItem);
            }
            catagoryMap.put(key, catogoryList2);
        }
    }

}
