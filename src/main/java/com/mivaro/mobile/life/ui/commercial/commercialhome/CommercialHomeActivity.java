/*
 * Runs the commercial home screen. It finds the device's city, checks that city against a list of
 * serviced cities, and fills a grid of up to eight districts plus a carousel of fixed categories,
 * each opening a list screen. onCreate loads a city list from resources and requests a fresher one
 * from the server, then starts LocationTask. When LocationTask ends, a matching city triggers the
 * district request; a city that isn't listed opens CitySwitchActivity. A successful or failed
 * district reply leads to the group-buy filter request. mHandler receives every server reply and
 * the delayed pull-to-refresh messages. mSelectedCity, mSelectedCityId and isShowNear are the
 * state these steps share, and the selected city is also written to preferences and the
 * application object.
 */
package com.mivaro.mobile.life.ui.commercial.commercialhome;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.logical.cityswitch.CitySwitchProcessor;
import com.mivaro.mobile.life.logical.commercial.CommercialTabFilterProcessor;
import com.mivaro.mobile.life.logical.groupbuy.GroupBuyTabFilterProcessor;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.ui.cityswitch.CitySwitchActivity;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialHomeGridAdapter;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialSearchActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponListActivity;
import com.mivaro.mobile.life.ui.component.Carousel;
import com.mivaro.mobile.life.ui.component.CarouselAdapter;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyNearListActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.widgets.CustomToast;
import com.mivaro.mobile.life.widgets.RefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, so a pull on mRefreshScrollView lands in onRefresh,
 * which re-locates the device.
 */
public class CommercialHomeActivity extends SuningLifeActivity implements RefreshScrollView.OnRefreshListener {

    /**
     * 刷新城市定位 定位成功
     */
    private static final int REFRESH_CITY_LOCATION_SUCCESS = 100;
    /**
     * 刷新城市定位 定位失败
     */
    private static final int REFRESH_CITY_LOCATION_FAILURE = 101;

    /**
     * 跳转进来城市名称传递参数 RequestCode
     */

    public final static int CITYNAME_RETURN_REQUESTCODE = 1;
    /**
     * 跳转进来城市名称传递参数 ResultCode
     */
    public final static int CITYNAME_RETURN_RESULTCODE = 2;
    /**
     * 主页面 滚动轮播广告
     */
    private Carousel mCarousel;
    /**
     * 当前选择城市
     */
    private TextView mCityName;
    /**
     * 定位信息
     */
    private TextView mCityLocate;
    /**
     * 切换城市View
     */
    private LinearLayout mCitySelect;
    /**
     * 商区扩大搜索总布局
     */
    private LinearLayout mGridHide;
    /**
     * 商区扩大搜索
     */
    private GridView mGvHomeCitySearch;
    /**
     * 周边商家 搜索栏
     */
    private RelativeLayout mCommercialSearch;
    /**
     * 周边团购 搜索栏
     */
    private RelativeLayout mGroupBuy;
    /**
     * 看一看 搜索栏
     */
    private RelativeLayout mLookFor;
    /**
     * 优惠券 搜索栏
     */
    private RelativeLayout mCoupon;

    /**
     * Adapter for mGvHomeCitySearch. showHomeCitySearch gives it the trimmed mAreaList.
     */
    private CommercialHomeGridAdapter mCommercialHomeGridAdapter;

    private RefreshScrollView mRefreshScrollView;

    /**
     * Set by cityLocation and again in the REFRESH_CITY_LOCATION_SUCCESS case, so it holds the
     * city from the latest pull-to-refresh. mLocateCity holds the city from the first
     * LocationTask.
     */
    private String mReLocateCity = null; //当前定位到的城市全称
    private String mLocateCity = null; //当前定位城市全称
    private String mShortCityName = null; //当前定位城市短称
    private String mLocateAddr = null; //当前定位到的详细地址
    /**
     * Address from the latest refresh. It is shown in mCityLocate once the delayed success message
     * arrives.
     */
    private String mCityAddr;

    /**
     * Written by isLocalCityInList, updateCity and the location-failure branch of LocationTask. It
     * is read to decide whether districts must be reloaded and which city id the group-buy request
     * uses.
     */
    private String mSelectedCity;//已选城市名称
    private String mSelectedCityId;//已选城市id
    private Context mContext;

    /**
     * Starts at 1. It becomes 0 when the located city matches the city list, or when the city
     * picked on the switch screen equals the located city. It is sent as a string with the
     * district request and as the "isShowNear" extra to every list screen, and it decides whether
     * a second leading district is dropped.
     */
    private int isShowNear = 1;//是否展示‘周边’
    /**
     * Starts from the citylist resource array in initData. It is replaced by the server list when
     * MSG_CITY_SWITCH_REQUEST_SUCCESS arrives, so the membership check uses whichever list is
     * present when location ends.
     */
    private List<CityListInfo> mCityListInfos;//城市列表

    /**
     * Separate copy of the application's district list. Removing the leading entries and trimming
     * to eight only changes this list, not SuningLifeApplication.mAddressList.
     */
    private List<TabFilterItem> mAreaList = new ArrayList<>();//展示区域list,当前选择城市商区list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_home);
        // The dialog stays up until a district or group-buy reply reaches mHandler and calls
        // hideProgressDialog.
        displayProgressDialog("\u6b63\u5728\u5b9a\u4f4d...");

        mContext = this;
        initComponent();
        // Must run before location() starts: it attaches the grid adapter that showHomeCitySearch
        // later fills, and builds the fallback city list that isLocalCityInList scans.
        initData();
        setClickListener();
        /**
         * 获取城市列表
         */
        requestCityList();
        /**
         * 定位
         */
        location();
    }

    /**
     * 初始化方法
     */
    private void initComponent() {
        mGridHide = (LinearLayout) findViewById(R.id.home_gridview_linearlayout);
        //scrollview
        mRefreshScrollView = (RefreshScrollView) findViewById(R.id.refreshscrollview);
        //首页 商区扩大搜索
        mGvHomeCitySearch = (GridView) findViewById(R.id.homegridview);
        //切换城市
        mCitySelect = (LinearLayout) findViewById(R.id.city_select);
        //周边商户
        mCommercialSearch = (RelativeLayout) findViewById(R.id.home_commercial_search);
        // 周边团购
        mGroupBuy = (RelativeLayout) findViewById(R.id.surrounding_tuangou);
        //看一看
        mLookFor = (RelativeLayout) findViewById(R.id.look_up);
        //优惠券
        mCoupon = (RelativeLayout) findViewById(R.id.coupon);
        // carousel
        mCarousel = (Carousel) findViewById(R.id.carousel);
        // 当前城市
        mCityName = (TextView) findViewById(R.id.city);
        //当前定位位置
        mCityLocate = (TextView) findViewById(R.id.location);
    }

    /**
     * 商区扩大搜索 填充
     */
    public static void setgridViewHeightBasedOnChildren(GridView mGvHomeCitySearch) {
        // 获取GridView对应的Adapter
        CommercialHomeGridAdapter listAdapter = (CommercialHomeGridAdapter) mGvHomeCitySearch
                .getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        // Row heights are summed by measuring one item per row, assuming four columns. With 8
        // districts, ceil(8 / 4.0) = 2, so items 0 and 1 are measured and their heights added,
        // then 28 px are added. Because the GridView gets a fixed height that fits every row, it
        // has nothing to scroll inside the RefreshScrollView.
        int totalHeight = 0;
        // 每行4项，按行数累加高度
        for (int i = 0, len = (int) Math.ceil(listAdapter.getCount() / 4.0); i < len; i++) {
            // The item views are built with a null convertView only to be measured. They are never
            // attached, and measure(0, 0) gives the size with unspecified constraints.
            View listItem = listAdapter.getView(i, null, mGvHomeCitySearch);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mGvHomeCitySearch.getLayoutParams();
        params.height = totalHeight + 28;
        // params.height最后得到整个GridView完整显示需要的高度
        mGvHomeCitySearch.setLayoutParams(params);
    }

    /**
     * 调用 提交 获取城市列表信息
     */
    private void requestCityList() {
        // The reply comes back to mHandler as MSG_CITY_SWITCH_REQUEST_SUCCESS with an
        // ArrayList<CityListInfo> in msg.obj.
        CitySwitchProcessor cityListProcessor = new CitySwitchProcessor(mHandler);
        cityListProcessor.sendRequest();
    }

    /**
     * 初始化数据
     */
    private void initData() {
            mRefreshScrollView.setOnRefreshListener(this);
            mCommercialHomeGridAdapter = new CommercialHomeGridAdapter(this);
            mGvHomeCitySearch.setAdapter(mCommercialHomeGridAdapter);
            //获取城市列表
            String[] cityListArray = getResources().getStringArray(R.array.citylist);
            mCityListInfos = new ArrayList<CityListInfo>();
            for (String citystr : cityListArray){
                    String[] cityinfo = citystr.split("#");
                    CityListInfo model = new CityListInfo();
                    model.cityName = cityinfo[0];
                    model.cityId =cityinfo[1];
                    mCityListInfos.add(model);
            }
    }

    @Override
    public void onRefresh() {
            // relocation() runs first, and then the cached localCity and localAddr are copied into
            // mReLocateCity and mCityAddr, which decide the message below.
            cityLocation();
            // The choice is made from the city known when relocation() returns; the new fix is read
            // when the matching message is handled 2000 ms later, which also closes the pull-to-refresh.
            if (mReLocateCity != null && !"".equals(mReLocateCity)) {
                mHandler.sendEmptyMessageDelayed(REFRESH_CITY_LOCATION_SUCCESS, 2000);
            } else {
                mHandler.sendEmptyMessageDelayed(REFRESH_CITY_LOCATION_FAILURE, 2000);
            }
    }

    /**
     * 重新定位，记录定位到的地址和城市
     */
    public void cityLocation() {
        // Asks the application to locate again. The two fields below are read right after this
        // call returns, so they hold whatever the application has cached at that moment.
        SuningLifeApplication.getInstance().relocation();
        mCityAddr = SuningLifeApplication.getInstance().localAddr;
        mReLocateCity = SuningLifeApplication.getInstance().localCity;
    }

    /**
     * 处理刷新定位及各列表请求的结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //切换城市获取城市列表
                case SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_SUCCESS:
                        // Replaces the resource-based list, so later isLocalCityInList calls match
                        // against the server's cities.
                        mCityListInfos = (ArrayList<CityListInfo>)msg.obj;
                        //存入Application中
                        SuningLifeApplication.getInstance().recordCityList(mCityListInfos);
                    break;

                //商区、品类列表获取成功
                case SuningLifeHandleMessage.MSG_TAB_FILTER_COMMERCIAL_SUCCESS:
                        // The grid is made visible before it is filled. The
                        // REFRESH_CITY_LOCATION_SUCCESS case and updateCity read this visibility
                        // to tell whether districts are already shown.
                        mGridHide.setVisibility(View.VISIBLE);
                        mAreaList.clear();
                        Map<String, Object> result = (Map<String, Object>)msg.obj;
                        // The reply map carries four entries: "mDistrictList", "mDistrictMap",
                        // "mCataList" and "mCataMap". They are stored on the application object
                        // for other code to read.
                        SuningLifeApplication.getInstance().mAddressList = (List)result.get("mDistrictList");
                        SuningLifeApplication.getInstance().mAddressMap = (Map)result.get("mDistrictMap");
                        SuningLifeApplication.getInstance().mCatogoryList = (List)result.get("mCataList");
                        SuningLifeApplication.getInstance().mCatogoryMap = (Map)result.get("mCataMap");

                        mAreaList.addAll(SuningLifeApplication.getInstance().mAddressList);
                        //去掉"全部"，isShowNear为0时再去掉第二项
                        mAreaList.remove(0);
                        if (isShowNear == 0) {
                            mAreaList.remove(0);
                        }
                        // Trims mAreaList to eight entries and sizes the grid. The group-buy
                        // request then uses mSelectedCityId, which the check before this request
                        // has set.
                        showHomeCitySearch(true);
                        hideProgressDialog();
                        sendRequestForGroupBuyFilterTab();
                    break;

                //商区、品类列表获取失败
                case SuningLifeHandleMessage.MSG_TAB_FILTER_COMMERCIAL_FAIL:
                    // On failure, the application's district and category data are emptied so no
                    // earlier city's data stays. The group-buy request is still sent.
                    SuningLifeApplication.getInstance().mAddressList.clear();
                    SuningLifeApplication.getInstance().mAddressMap.clear();
                    SuningLifeApplication.getInstance().mCatogoryList.clear();
                    SuningLifeApplication.getInstance().mCatogoryMap.clear();
                    showHomeCitySearch(false);
                    hideProgressDialog();
                    //团购
                    sendRequestForGroupBuyFilterTab();
                    break;

                //团购商区、品类列表获取成功
                case SuningLifeHandleMessage.MSG_TAB_FILTER_GROUPBUY_SUCCESS:
                        // Same four keys as the commercial reply, stored in the group-buy fields
                        // of the application object. This reply ends the request chain, so the
                        // progress dialog is hidden here.
                        Map<String, Object> groupbuyresult = (Map<String, Object>)msg.obj;
                        SuningLifeApplication.getInstance().mAreaList = (List)groupbuyresult.get("mDistrictList");
                        SuningLifeApplication.getInstance().mAreaMap = (Map)groupbuyresult.get("mDistrictMap");
                        SuningLifeApplication.getInstance().mGroupTypeList = (List)groupbuyresult.get("mCataList");
                        SuningLifeApplication.getInstance().mGroupTypeMap = (Map)groupbuyresult.get("mCataMap");
                        hideProgressDialog();
                    break;

                //团购商区、品类列表获取失败
                case SuningLifeHandleMessage.MSG_TAB_FILTER_GROUPBUY_FAIL:
                    hideProgressDialog();
                    break;

                case REFRESH_CITY_LOCATION_SUCCESS:
                        // The cached address and city are read again here, 2000 ms after
                        // relocation(), so the screen shows the newer fix even if onRefresh chose
                        // this branch from an older value.
                        mCityAddr = SuningLifeApplication.getInstance().localAddr;
                        mReLocateCity = SuningLifeApplication.getInstance().localCity;
                        mRefreshScrollView.onRefreshComplete(true);
                        mCityLocate.setText(mCityAddr);
                        mShortCityName = getShortCityName(mReLocateCity);
                        mCityName.setText(mShortCityName);
                        // Copied before isLocalCityInList runs, because a match overwrites
                        // mSelectedCity. This copy is the only way to compare the new city with
                        // the one selected before the refresh.
                        String tempCityName = mSelectedCity;
                        //判断是否定位城市 是否开通相应城市服务
                        if (isLocalCityInList(mShortCityName)) {
                            // Same city and the districts already visible: nothing is reloaded. A
                            // different city, or a hidden grid, clears mAreaList and requests
                            // districts for the newly matched id.
                            if(mShortCityName.equals(tempCityName) && mGridHide.getVisibility()!=View.GONE) {
                                break;
                            }
                            mAreaList.clear();
                            sendRequestForFilterTab(mSelectedCityId);
                        } else {
                            // The located city is not in the list. The district grid is hidden,
                            // and the switch screen opens only while the static
                            // CitySwitchActivity.isExit flag is false; the flag is then set so the
                            // screen is not opened twice.
                            mGridHide.setVisibility(View.GONE);
                            if (!CitySwitchActivity.isExit) {
                                redirectCitySwitch();
                                CitySwitchActivity.isExit = true;
                            }
                        }
                    break;

                case REFRESH_CITY_LOCATION_FAILURE:
                        mRefreshScrollView.onRefreshComplete(false);
                        mCityLocate.setText("\u5b9a\u4f4d\u5931\u8d25");
                        // On a failed refresh the districts are requested for the stored selected
                        // city, with the same default as in LocationTask.
                        sendRequestForFilterTab(SuningLifeApplication.getInstance().getPreferencesVal(
                                "selectedCityId", "11"));
                        // A failed refresh clears the stored coordinates to 0.0, the same as when
                        // the first location attempt finds no city.
                        SuningLifeApplication.getInstance().localLatitude = 0.0;
                        SuningLifeApplication.getInstance().localLongitude= 0.0;
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * true shows the fetched districts and false hides the whole district block. Only the success
     * and failure cases of the commercial filter reply call this.
     */
    private void showHomeCitySearch( boolean networkResult) {
        // 设置数据
        if (networkResult) {
            int length = mAreaList.size();
            // Keeps the first eight districts. For 11 entries, index 8 is removed three times,
            // leaving indexes 0 to 7 to match the position < 8 check in the grid's click handler.
            if(length > 8) {
                int i = 8;
                while(i < mAreaList.size()) {
                    mAreaList.remove(i);
                }
            }
            mCommercialHomeGridAdapter.setRegionData(mAreaList);
            // Sized after setRegionData so the height counts the rows of the trimmed list.
            setgridViewHeightBasedOnChildren(mGvHomeCitySearch);
            mCommercialHomeGridAdapter.notifyDataSetChanged();
        } else {
            mGridHide.setVisibility(View.GONE);
        }

    }

    /**
     * 设置Item点击事件
     */
    private void setClickListener() {

        // 商区扩大搜索Item
        mGvHomeCitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long id) {
                // Each tile first checks for an active network. With none, it only shows a toast
                // and starts nothing.
                if(FunctionUtils.getActiveNetwork(CommercialHomeActivity.this)!= null) {
                    Intent shopList = new Intent(CommercialHomeActivity.this,CommercialListActivity.class);
                    // Opens the list screen with the tapped district's name and id, plus
                    // isShowNear.
                    if(position<8) {
                        shopList.putExtra("isShowNear", isShowNear);
                        shopList.putExtra("addressName", mAreaList.get(position).name);
                        shopList.putExtra("addressId", mAreaList.get(position).id);
                        startActivity(shopList);
                    }
                }
                else{
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail),0);
                }
            }
        });

        //周边商家
        mCommercialSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same network check as the grid. isShowNear is passed so the search screen gets
                // the same nearby setting.
                if (FunctionUtils.getActiveNetwork(CommercialHomeActivity.this) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowNear", isShowNear);
                    intent.setClass(CommercialHomeActivity.this,CommercialSearchActivity.class);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail), 0);
                }
            }
        });

        //切换城市
        mCitySelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (FunctionUtils.getActiveNetwork(CommercialHomeActivity.this) != null) {
                    // The shared static flag stops a second CitySwitchActivity from being started
                    // while one is already open. The chosen city comes back through
                    // onActivityResult.
                    if(!CitySwitchActivity.isExit) {
                        redirectCitySwitch();
                        CitySwitchActivity.isExit = true;
                    }
                } else {
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail), 0);
                }
            }
        });

        // 轮播广告Item
        mCarousel.setOnItemClickListener(new CarouselAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(CarouselAdapter<?> parent, View view, int position, long id) {

                // Every tap first scrolls the carousel to the tapped child. A list screen opens
                // only when the tapped position equals selectCarouselPos, the last position
                // reported by onItemSelected.
                mCarousel.scrollToChild(position);//广告栏移动到选中的页面
                if (position == selectCarouselPos) {
                  Intent shopList = new Intent(CommercialHomeActivity.this, CommercialListActivity.class);
                  shopList.putExtra("isShowNear", isShowNear);
                  // Positions 0 to 5 each open CommercialListActivity with a fixed category name
                  // and id. Any other position starts nothing.
                  switch (position) {
                      case 0://餐饮美食
                          shopList.putExtra("catagoryName", "\u9910\u996e\u7f8e\u98df");
                          shopList.putExtra("catagoryId", "000500000000");
                          startActivity(shopList);
                          break;
                      case 1://休闲娱乐
                          shopList.putExtra("catagoryName", "\u4f11\u95f2\u5a31\u4e50");
                          shopList.putExtra("catagoryId", "000100000000");
                          startActivity(shopList);
                          break;
                      case 2://丽人美妆
                          shopList.putExtra("catagoryName", "\u4e3d\u4eba\u7f8e\u5986");
                          shopList.putExtra("catagoryId", "000300000000");
                          startActivity(shopList);
                          break;
                      case 3://旅游
                         shopList.putExtra("catagoryName","\u65c5\u6e38");
                          shopList.putExtra("catagoryId", "000400000000");
                          startActivity(shopList);
                          break;
                      case 4://运动健身
                         shopList.putExtra("catagoryName","\u8fd0\u52a8\u5065\u8eab");
                          shopList.putExtra("catagoryId", "000200000000");
                          startActivity(shopList);
                          break;
                      case 5://生活服务
                          shopList.putExtra("catagoryName","\u751f\u6d3b\u670d\u52a1");
                          shopList.putExtra("catagoryId", "000600000000");
                          startActivity(shopList);
                          break;
                  }
                }
            }

        });

        mCarousel.setOnItemSelectedListener(new CarouselAdapter.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(CarouselAdapter<?> parent) {
            }

            @Override
            public void onItemSelected(CarouselAdapter<?> parent, View view,
                    int position, long id) {
                // Records the selected position so the click listener can tell a tap on the
                // current item from a tap on another one.
                selectCarouselPos = position;
            }

        });
        // 周边团购
        mGroupBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (FunctionUtils.getActiveNetwork(CommercialHomeActivity.this) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowNear", isShowNear);
                    intent.setClass(CommercialHomeActivity.this, GroupBuyNearListActivity.class);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail), 0);
                }
            }
        });

        //看一看
        mLookFor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (FunctionUtils.getActiveNetwork(CommercialHomeActivity.this) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowNear", isShowNear);
                    intent.setClass(CommercialHomeActivity.this, CommercialLookForActivity.class);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail),0);
                }
            }
        });
        //优惠券
        mCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (FunctionUtils.getActiveNetwork(CommercialHomeActivity.this) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("isShowNear", isShowNear);
                    intent.setClass(CommercialHomeActivity.this, CouponListActivity.class);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(mContext, getString(R.string.get_intent_fail), 0);
                }
            }
        });

    }

    /**
     * 开始定位
     */
    private void location() {
        // The string argument is not read by doInBackground.
        LocationTask lt = new LocationTask();
        lt.execute(new String[] {
            "\u6b63\u5728\u5b9a\u4f4d..."
        });
    }

    class LocationTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Starts location on the application object, then waits on a worker thread until its
            // isReLocationEnd flag turns true. The result is then read in onPostExecute on the UI
            // thread.
            SuningLifeApplication.getInstance().startLocation();
            while (true) {
                if (SuningLifeApplication.getInstance().isReLocationEnd) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // localCity and localAddr are read before endLocation() is called. A null localCity is
            // treated as a failed fix.
            mLocateCity = SuningLifeApplication.getInstance().localCity;
            mLocateAddr = SuningLifeApplication.getInstance().localAddr;
            SuningLifeApplication.getInstance().endLocation();
            if (mLocateCity != null) {
                mShortCityName = getShortCityName(mLocateCity);
                mCityName.setText(mShortCityName);
                mCityLocate.setText(mLocateAddr);
                // A match sets mSelectedCityId and isShowNear, and that id is then used for the
                // district request. A city that isn't listed opens the switch screen instead,
                // guarded by the static flag.
                if(isLocalCityInList(mShortCityName)) {
                    sendRequestForFilterTab(mSelectedCityId);
                } else {
                    // 跳转至切换城市页面
                    if(!CitySwitchActivity.isExit) {
                            redirectCitySwitch();
                            CitySwitchActivity.isExit = true;
                    }
                }
            } else {
                // With no fix, the selected city is taken from preferences, with defaults when
                // none are stored. That city is requested, shown, written back to preferences and
                // the application object, and the coordinates are set to 0.0.
                mCityLocate.setText("\u5b9a\u4f4d\u5931\u8d25");
                mSelectedCity = SuningLifeApplication.getInstance().getPreferencesVal(
                        "selectedCity", "南京");
                mSelectedCityId = SuningLifeApplication.getInstance().getPreferencesVal(
                        "selectedCityId", "11");
                sendRequestForFilterTab(mSelectedCityId);
                mCityName.setText(mSelectedCity);
                SuningLifeApplication.getInstance().putPreferencesVal("selectedCity",
                        mSelectedCity);
                SuningLifeApplication.getInstance().putPreferencesVal("selectedCityId",
                        mSelectedCityId);
                SuningLifeApplication.getInstance().selectedCity = mSelectedCity;
                SuningLifeApplication.getInstance().selectedCityId = mSelectedCityId;
                SuningLifeApplication.getInstance().localLatitude = 0.0;
                SuningLifeApplication.getInstance().localLongitude = 0.0;
            }
        }
    }

    /**
     * 跳转至城市切换页 结束完成后返回本界面
     */
    private void redirectCitySwitch() {
        // Started for a result with CITYNAME_RETURN_REQUESTCODE. onActivityResult reads "cityName"
        // and "cityId" from the returned intent.
        Intent intent = new Intent();
        intent.setClass(this,CitySwitchActivity.class);
        //从CitySwitch返回CommercialHome,结束后返回参数（最新选择城市名称）
        startActivityForResult(intent, CITYNAME_RETURN_REQUESTCODE);
    }

    /**
     * 判断是否是可商圈城市
     */
    private boolean isLocalCityInList(String cityName) {
        // Resets isShowNear to 1 before the search, so it stays 1 when the name is not found or
        // the list is null or empty.
        isShowNear = 1;

        if (mCityListInfos != null && mCityListInfos.size() != 0) {
            for (CityListInfo cityInfo : mCityListInfos) {
                // Exact, case-sensitive match on the short name. The first match sets isShowNear
                // to 0, updates the selected name and id in the fields, preferences and
                // application object, and returns true.
                if (cityInfo.cityName != null && cityInfo.cityName.equals(cityName)) {
                    isShowNear = 0;
                    //更新已选城市
                    mSelectedCity = cityInfo.cityName;
                    mSelectedCityId = cityInfo.cityId;

                    //存入缓存，存入Application
                    SuningLifeApplication.getInstance().putPreferencesVal("selectedCity", mSelectedCity);
                    SuningLifeApplication.getInstance().putPreferencesVal("selectedCityId", mSelectedCityId);
                    SuningLifeApplication.getInstance().selectedCity = cityInfo.cityName;
                    SuningLifeApplication.getInstance().selectedCityId = cityInfo.cityId;

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 首次进入界面(定位，切换城市，刷新)--请求当前城市下商区、品类列表
     */
    private void sendRequestForFilterTab(String locateCityId) {
        CommercialTabFilterProcessor listProcessor = new CommercialTabFilterProcessor(mHandler);
        // isShowNear is sent as "0" or "1". The reply reaches mHandler as
        // MSG_TAB_FILTER_COMMERCIAL_SUCCESS or MSG_TAB_FILTER_COMMERCIAL_FAIL.
        listProcessor.sendRequest(locateCityId, String.valueOf(isShowNear));
    }
    /**
     * 请求已选城市下团购商区、品类列表
     */
    private void sendRequestForGroupBuyFilterTab() {
        GroupBuyTabFilterProcessor filterProcessor = new GroupBuyTabFilterProcessor(mHandler);
        // Uses mSelectedCityId, not the located city. The reply reaches mHandler as one of the two
        // MSG_TAB_FILTER_GROUPBUY codes.
        filterProcessor.sendRequest(mSelectedCityId);
    }
    /**
     * 获取一个字符串的短城市名
     */
    private String getShortCityName(String longCityName) {
        if (!TextUtils.isEmpty(longCityName)) {
            // Drops the last character of the name. For example, "Abcd" becomes "Abc". Null or
            // empty input returns null.
            return longCityName.substring(0, longCityName.length() - 1);
        }
        return null;
    }

    /**
     * Last position reported by the carousel's onItemSelected, starting at 0. The click listener
     * compares against it.
     */
    private int selectCarouselPos = 0;

    /**
     * 更新缓存，更新界面
     */
    private void updateCity(String cityName, String cityId) {
        mCityName.setText(cityName);

        // isShowNear becomes 0 only when the picked city equals the short form of the located
        // city. If no city was located, getShortCityName returns null, the comparison fails, and
        // isShowNear is 1.
        if(cityName.equals(getShortCityName(SuningLifeApplication.getInstance().localCity))) {
                isShowNear = 0;
        } else {
                isShowNear = 1;
        }
        //若选择城市不变且商区已显示，则不需再更新商区，品类
        if (!cityName.equals(mSelectedCity) || mGridHide.getVisibility() == View.GONE) {
            // Districts are reloaded only when the picked city differs from mSelectedCity or the
            // grid is hidden. In that case the selection is saved to preferences and the
            // application object, and mAreaList is emptied before the new request.
            displayProgressDialog("商区加载中...");
            mSelectedCity = cityName;
            mSelectedCityId = cityId;
            SuningLifeApplication.getInstance().putPreferencesVal("selectedCity", mSelectedCity);
            SuningLifeApplication.getInstance().putPreferencesVal("selectedCityId", mSelectedCityId);
            //存入Application中
            SuningLifeApplication.getInstance().selectedCity = mSelectedCity;
            SuningLifeApplication.getInstance().selectedCityId = mSelectedCityId;
            mAreaList.clear();
            sendRequestForFilterTab(mSelectedCityId);
        }

    }

    /**
     * 结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not checked. Any result that carries an intent is
        // treated as a city choice.
        if (data != null) {
            String cityName = data.getStringExtra("cityName");
            String cityId = data.getStringExtra("cityId");

            updateCity(cityName, cityId);
        }
    }


    // 点击返回按键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with repeat count 0 opens the exit dialog. Held-key repeats are ignored,
        // and the method returns false for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                displayExitAppDialog();
            }
        }
        return false;
    }

}
