/*
 * Shows the group-buy list screen: a paged, pull-to-refresh list queried by city, sort, area,
 * business and category, with entries to search and to a map. onCreate finds the views, attaches
 * listeners, then creates the GroupBuyListAdapter with mHandler and loads the first page through
 * updateAdapter. Filter data arrives as messages on mHandler; the first message builds the tabs
 * once, and later successes refresh the filters. getTabData builds the sort, address and category
 * lists, either from the application's cached lists or from the received JSON. sendSearchRequest
 * turns a tab selection back into adapter search parameters and reloads.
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
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.life.ui.component.CompTabFragmentActivity;
import com.mivaro.mobile.life.ui.groupbuy.adapter.GroupBuyListAdapter;
import com.mivaro.mobile.life.widgets.RefreshListView;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购频道的列表页面类
 *
 */
public class GroupBuyListActivity extends CompTabFragmentActivity {
    // intent中id参数的键名
    public static final String CONST_ID = "id";
    /**
     * Page size, sent as a string; every setSearchParams call here passes it as the third
     * argument.
     */
    private static final String PAGE_SIZE = "12";
    // 列表控件
    private RefreshListView mRefreshListView;
    // 地图入口按钮
    private Button mMapButton;
    // 搜索框
    private TextView mSearchInput;
    // 查询用的区域、商圈和品类id
    private String mAreaId;
    private String mBusinessId;
    private String mCatagoryId;
    // 适配器
    private GroupBuyListAdapter mGroupBuyListAdapter;
    // 是否是第一次加载页面
    private boolean mIsFirstLoading = true;
    // 排序方式，默认为"00"
    private String mSortType = "00";
    /**
     * Scratch item reused while building filter lists; each new assignment replaces it, so
     * afterwards it holds only the last item built.
     */
    private TabFilterItem mFilterItem;
    /**
     * Filter JSON keyed by list name ("areaList", "cataList"); only a filter-success message sets
     * it, so it stays null until one arrives.
     */
    private Map<String, JSONDataHolder> mFilterDataList;
    /**
     * Map data last handed to the map screen.
     */
    private Map<String, String> mMapData;

    /**
     * 处理接口返回的筛选框的数据
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_GROUPBUY_FILTER_REQUEST_SUCCESS:
                    // Unchecked cast: the message object must be the filter map keyed by list
                    // name.
                    mFilterDataList = (Map<String, JSONDataHolder>) msg.obj;
                    // mIsFirstLoading is cleared only after initTab and setTabSelect return, so
                    // any getTabData call made during that build still takes its application-list
                    // branch.
                    if (mIsFirstLoading) {
                        initTab();
                        setTabSelect(null, "1001");
                        mIsFirstLoading = false;
                    } else {
                        // Later successes call initFilterData(true) instead of rebuilding the
                        // tabs.
                        initFilterData(true);
                    }
                    break;
                // No filter data came (an error, or a page without the lists): the tabs are still
                // built once, from the application's lists.
                case SuningLifeHandleMessage.MSG_GROUPBUY_FILTER_REQUEST_FAIL:
                    if (mIsFirstLoading) {
                        initTab();
                        setTabSelect(null, "1001");
                        mIsFirstLoading = false;
                    }
                    break;
            }
        };
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the activity already has a city id and the application's selected city
        // has since changed; a null mCityId skips the reload.
        if (mCityId != null && !mCityId.equals(SuningLifeApplication.getInstance().selectedCityId)) {
            mCityId = SuningLifeApplication.getInstance().selectedCityId;
            // Keeps sort, area and business but passes category "1001", as initData does, rather
            // than mCatagoryId.
            mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, mAreaId, mBusinessId, "1001", null, null);
            mGroupBuyListAdapter.refreshAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.mivaro.mobile.life.R.layout.activity_group_buy_list);
        // Order matters: views must be found before listeners attach, and initData needs
        // mRefreshListView to build the adapter.
        initComponents();
        setListener();
        initData();
    }

    private void initComponents() {
        // 初始化组件
        mRefreshListView = (RefreshListView) findViewById(com.mivaro.mobile.life.R.id.groupbuy_list);
        mMapButton = (Button) findViewById(com.mivaro.mobile.life.R.id.btn_map);
        mSearchInput = (TextView) findViewById(com.mivaro.mobile.life.R.id.tv_title_search);
    }


    private void initData() {
        // At this point area and business ids are still null, so the first query carries only
        // city, sort, page size and category "1001".
        mGroupBuyListAdapter = new GroupBuyListAdapter(mRefreshListView, this, mHandler);
        mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, mAreaId, mBusinessId, "1001", null, null);
        // Not a refresh, so setAdapterRefresh is skipped and loadContent(false) fetches the first
        // page.
        updateAdapter(mGroupBuyListAdapter, false);
    }

    private void setListener() {

        mSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeFragment runs before the search screen is started.
                removeFragment();
                Intent intent = new Intent(GroupBuyListActivity.this, GroupBuySearchActivity.class);
                startActivity(intent);
            }
        });

        /***********
         * 组件的事件监听
         ***********/
        // RefreshListView的Item点击事件
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Beans are indexed at position - 1, so list rows are one ahead of data indices;
                // row 1 opens the first bean.
                GroupBuyListDataBean bean = mGroupBuyListAdapter.getmDataBeanList().get(position - 1);
                Intent intent = new Intent(GroupBuyListActivity.this, GroupBuyDetailActivity.class);
                intent.putExtra("tuanGouType", bean.goodSrc);
                intent.putExtra("isReserve", bean.reserve);
                // goodSrc "1" sends goodId as the id extra; any other value, null included, sends
                // snProId.
                if ("1".equals(bean.goodSrc)) {
                    intent.putExtra(CONST_ID, bean.goodId);
                } else {
                    intent.putExtra(CONST_ID, bean.snProId);
                }
                startActivity(intent);
            }
        });

        // 按钮的点击事件
        mMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首先判断是否有数据，如果有，再判断是否正在加载列表
                if (mGroupBuyListAdapter.getmDataBeanList().size() == 0) {
                    displayToastShort("列表无数据，无法进入地图页");
                } else if (mGroupBuyListAdapter.getIsLoading()) {
                    displayToastShort("列表正在加载，无法进入地图页");
                } else {
                    Intent intent = new Intent(GroupBuyListActivity.this, GroupBuyMapActivity.class);
                    mMapData = mGroupBuyListAdapter.getMapData();
                    // The cast needs getMapData to return a HashMap; it is put into the intent as
                    // a Serializable extra.
                    intent.putExtra("mapData", (HashMap<String, String>) mMapData);
                    startActivity(intent);
                }
            }
        });

        // RefreshListView的下拉刷新事件
        mRefreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through updateAdapter with onRefresh true, so
                // setAdapterRefresh runs before loading.
                updateAdapter(mGroupBuyListAdapter, true);
            }
        });
    }

    /**
     * 分页加载数据
     *
     * @param adapter
     * @param onRefresh
     */
    private void updateAdapter(CompRequestListAdapter adapter, boolean onRefresh) {
        // The adapter is attached, and registered as scroll listener, only on the first call;
        // later calls just mark a refresh if asked and load.
        if (mRefreshListView.getAdapter() == null) {
            mRefreshListView.setAdapter(adapter);
            mRefreshListView.setOnScrollListener(adapter);
        }
        if (onRefresh)
            adapter.setAdapterRefresh();
        adapter.loadContent(false);
    }

    /**
     * 重写查询方法，传递查询参数进行查询
     *
     * @param params 查询参数
     */
    @Override
    public void sendSearchRequest(String... params) {
        // Expects at least five params (0 area, 1 business, 3 category, 4 sort); fewer throws
        // ArrayIndexOutOfBoundsException. Sort gets a leading zero: "2" becomes "02", and null
        // gives "00".
        if (params[4] != null) {
            mSortType = "0" + params[4];
        } else {
            mSortType = "00";
        }
        mCatagoryId = params[3];
        mAreaId = params[0];
        mBusinessId = params[1];

        // 品类为1006001时，传给查询接口的参数按1006查询
        if ("1006001".equals(mCatagoryId)) {
            mCatagoryId = "1006";
        }
        // 品类为1006时，传给查询接口的区域参数是城市id，而不是区域id
        if ("1006".equals(mCatagoryId)) {
            mAreaId = mCityId;
        }

        // The business id is kept even when the area is replaced by the city.
        mGroupBuyListAdapter.setSearchParams(mCityId, mSortType, PAGE_SIZE, null, mAreaId, mBusinessId, mCatagoryId, null, null);
        updateAdapter(mGroupBuyListAdapter, false);
    }

    @Override
    public Map<String, Object> getTabData() {
        // Category lists go under the keys "catogoryList" and "catogoryMap", spelled as written
        // here.
        Map<String, Object> map = new HashMap<String, Object>();
        // 排序列表
        map.put("orderList", getOrderList());

        List<TabFilterItem> addressList = new ArrayList<TabFilterItem>();
        Map<String, List<TabFilterItem>> addressMap = new HashMap<String, List<TabFilterItem>>();

        List<TabFilterItem> catagoryList = new ArrayList<TabFilterItem>();
        Map<String, List<TabFilterItem>> catagoryMap = new HashMap<String, List<TabFilterItem>>();

        // 第一次加载页面时用Application中的数据填充地址和品类筛选框
        if (mIsFirstLoading) {
            // Items are copied into new collections, so the removals below leave the application's
            // lists unchanged.
            addressList.addAll(SuningLifeApplication.getInstance().mAreaList);
            addressMap.putAll(SuningLifeApplication.getInstance().mAreaMap);
            catagoryList.addAll(SuningLifeApplication.getInstance().mGroupTypeList);
            catagoryMap.putAll(SuningLifeApplication.getInstance().mGroupTypeMap);
            // Index 1 is removed from the list, and "附近" from the map, only when the collection
            // holds more than one entry.
            if (addressList.size() > 1) {
                addressList.remove(1);
            }
            if (addressMap.size() > 1) {
                addressMap.remove("附近");
            }
        } else {
            // Both JSON builders read mFilterDataList, which must be set by a filter-success
            // message by now.
            setAddressListFromJson(addressList, addressMap);

            setCatagoryListFromJson(catagoryList, catagoryMap);
        }

        map.put("addressList", addressList);
        map.put("addressMap", addressMap);
        map.put("catogoryList", catagoryList);
        map.put("catogoryMap", catagoryMap);
        return map;
    }

    /**
     * 定义筛选数据
     */
    // 组织排序筛选列表
    private List<String> getOrderList() {
        List<String> orderList = new ArrayList<String>();
        // The array needs at least two entries, or remove(1) throws IndexOutOfBoundsException;
        // e.g. [a, b, c] becomes [a, c].
        String[] order = getResources().getStringArray(com.mivaro.mobile.life.R.array.groupBuyOrder);
        for (String s : order) {
            orderList.add(s);
        }
        // 从排序列表中删除第二项
        orderList.remove(1);
        return orderList;
    }

    /**
     * 对于从OBJ取到的json，组织地址列表
     *
     * @param addressList
     * @param addressMap
     */
    private void setAddressListFromJson(List<TabFilterItem> addressList, Map<String, List<TabFilterItem>> addressMap) {

        // Without an "areaList" entry the application's lists are used, trimmed as on first load.
        if (mFilterDataList.containsKey("areaList")) {
            mFilterItem = new TabFilterItem();
            // The leading "全部地区" item has a null id and is also its own map key, holding a
            // one-item list.
            mFilterItem.name = "全部地区";
            mFilterItem.id = null;
            addressList.add(mFilterItem);
            List<TabFilterItem> firstadress = new ArrayList<TabFilterItem>();
            mFilterItem = new TabFilterItem();
            mFilterItem.name = "全部地区";
            mFilterItem.id = null;
            firstadress.add(mFilterItem);
            addressMap.put("全部地区", firstadress);
            // 组织地址列表和地址本分级
            for (Map<String, JSONDataHolder> map : mFilterDataList.get("areaList").getList()) {
                mFilterItem = new TabFilterItem();
                mFilterItem.name = map.get("name").getString();
                mFilterItem.id = map.get("id").getString();
                // 如果是当前的城市，则不保存到范围列表中，并停止组织第一级分级地址列表
                if (SuningLifeApplication.getInstance().selectedCity.equals(mFilterItem.name)) {
                    return;
                }
                addressList.add(mFilterItem);
                String key = mFilterItem.name;
                List<TabFilterItem> addressList2 = new ArrayList<TabFilterItem>();
                mFilterItem = new TabFilterItem();
                // Every second-level list starts with "全部" plus the area name and a null id.
                mFilterItem.name = "全部" + key;
                mFilterItem.id = null;
                addressList2.add(mFilterItem);
                // Children stop at the selected city's name; e.g. area A with children x, the
                // city, then y gives A → [全部A, x].
                for (Map<String, JSONDataHolder> childMap : map.get("children").getList()) {
                    mFilterItem = new TabFilterItem();
                    mFilterItem.name = childMap.get("name").getString();
                    // 如果是当前的城市，则不保存到范围列表中，并停止组织第二级分级地址列表
                    if (SuningLifeApplication.getInstance().selectedCity.equals(mFilterItem.name)) {
                        break;
                    }
                    mFilterItem.id = childMap.get("id").getString();
                    addressList2.add(mFilterItem);
                }
                addressMap.put(key, addressList2);
            }
        } else {
            // 重新取Application中的地址列表
            addressList.addAll(SuningLifeApplication.getInstance().mAreaList);
            addressMap.putAll(SuningLifeApplication.getInstance().mAreaMap);
            // 删除列表第二项和“附近”项目
            if (addressList.size() > 1) {
                addressList.remove(1);
            }
            if (addressMap.size() > 1) {
                addressMap.remove("附近");
            }
        }
    }

    /**
     * 对于从OBJ取到的json，组织品类列表
     *
     * @param catagoryList
     * @param catagoryMap
     */
    private void setCatagoryListFromJson(List<TabFilterItem> catagoryList, Map<String, List<TabFilterItem>> catagoryMap) {
        // 组织品类列表和品类分级
        for (Map<String, JSONDataHolder> map : mFilterDataList.get("cataList").getList()) {
            mFilterItem = new TabFilterItem();
            mFilterItem.name = map.get("name").getString();
            mFilterItem.id = map.get("id").getString();
            catagoryList.add(mFilterItem);
            String key = mFilterItem.name;
            List<TabFilterItem> catogoryList2 = new ArrayList<TabFilterItem>();
            // 填充“全部”项目
            mFilterItem = new TabFilterItem();
            mFilterItem.name = "全部" + key;
            // This "全部" item keeps the parent's id, while address ones use null; e.g. parent A
            // with id 10 and children c1, c2 gives list [A] and map A → [全部A(10), c1, c2].
            mFilterItem.id = map.get("id").getString();
            catogoryList2.add(mFilterItem);
            for (Map<String, JSONDataHolder> childMap : map.get("children").getList()) {
                mFilterItem = new TabFilterItem();
                mFilterItem.name = childMap.get("name").getString();
                mFilterItem.id = childMap.get("id").getString();
                catogoryList2.add(mFilterItem);
            }
            catagoryMap.put(key, catogoryList2);
        }
    }
}
