/*
 * Shows one page of group-buy deals as numbered markers on a Baidu map, with a bottom bar for the
 * selected deal and buttons for paging, zooming and re-locating. initData reads the query from the
 * intent's "mapData" map and sends the first page request through GroupBuyMapListProcessor.
 * mHandler receives the reply, turns each deal's coordinate strings into LocationInfo entries and
 * calls initOverlay to rebuild the markers. mCurItem is shared by marker taps, initOverlay,
 * onResume and dealWithMapClick to pick the deal that is shown and opened. mIsRequestData tells
 * the slide-out animation listeners whether to bring the bars back at once or leave them hidden
 * until a reply arrives.
 */
package com.mivaro.mobile.life.ui.groupbuy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.groupbuy.GroupBuyMapListProcessor;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.widgets.MidLineTextView;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 团购地图控制类
 */
public class GroupBuyMapActivity extends SuningLifeActivity {
    /**
     * Application singleton that holds the map engine manager, the location client and the last
     * known device coordinates, which are read by the map setup, the own-location overlay and
     * LocationTask.
     */
    private SuningLifeApplication mApplicationInstance;
    /** 地图显示控件 */
    private MapView mMapView = null;

    /** 百度地图控制类 */
    private MapController mMapController = null;

    /** 存放所有Cover的地理信息坐标 */
    public ArrayList<LocationInfo> mLocation;
    /** 团购图层对象 */
    private GroupbuyOverlay mGroupbuyOverlay;

    /** 地图Cover的引用 */
    private ArrayList<OverlayItem> mOverylayItems = null;

    /** 弹出气泡控制类 */
    private PopupOverlay pop = null;

    private Button mPrepage;
    private Button mNextpage;
    private Button mBtnBackToList;
    private Button mBtnZoomMax;// 缩大
    private Button mBtnZoomMin;// 缩小
    private Button mBtnLocationSelf;// 定位到手机

    /**
     * Query parameters copied once from the intent in initData and sent unchanged with every page
     * request, so only mCurrentPage differs between requests.
     */
    private String keyword;
    private String areaId;
    private String cityId;
    private String bizDistrictId;
    /**
     * Latitude and longitude are kept as strings built from the application's last location, and a
     * latitude of exactly "0" means no coordinate is sent with the request.
     */
    private String latitude;
    private String longtitude;
    private String radius;
    private String sortType;
    private String mPageSize;
    // 要请求的页
    private int mCurrentPage;
    // 总页数
    private int mTotalPage;
    // 当前显示数据所属的页
    private int mLoadedPage;
    /**
     * Index of the selected deal, which is valid for mGroupBuyListData, mLocation and the marker
     * overlay alike because all three are filled in the same order.
     */
    private int mCurItem;
    /**
     * Scratch values used only inside the reply loop in mHandler while mLocation is built.
     */
    private Double Dlatitude;
    private Double Dlongtitude;
    private String catagoryId;

    /**
     * Deals of the page currently on the map, taken from the last successful reply, with one entry
     * per mLocation entry at the same index.
     */
    private ArrayList<GroupBuyListDataBean> mGroupBuyListData;
    private GroupBuyMapListProcessor mGroupBuyMapListProcessor;

    private TextView mTvGroupbuyName;
    private TextView mTvGroupbuyTips;
    private MidLineTextView mTvGroupbuyOriPrice;
    private TextView mTvGroupbuyPrice;
    private ImageView mIvGroupBuy;
    private ImageAsyncWorker mImageAsyncWorker;
    /**
     * Bundle of the last successful reply, which carries the keys "mDataBeanList" and "totalPage".
     */
    private Bundle bundle;
    private LinearLayout mLlShowDetails;
    private LinearLayout mLlDetailsTitle;
    private RelativeLayout mRlCommercialControl;
    /**
     * Bar animations, created again by initAnimation, and each set to fill after so that a bar
     * keeps its final slid position instead of snapping back.
     */
    private Animation mAnimBottomViewOut;
    private Animation mAnimBottomViewIn;
    private Animation mAnimTopViewIn;
    private Animation mAnimTopViewOut;

    /**
     * True from the moment a page request is sent until its reply is handled, and while it is true
     * the out-animation listeners do not start the in animations, so both bars stay hidden during
     * loading.
     */
    private boolean mIsRequestData = false;

    /**
     * Marker for the device's own position, added once in onCreate and never removed in this
     * class.
     */
    locationOverlay myLocationOverlay = null;

    /**
     * 设置顶部和底部层显示
     */
    private void setInAnimation() {
        // Clearing first drops any fill-after out animation still holding the views, so that the
        // in animations start from a clean state.
        mLlDetailsTitle.clearAnimation();
        mRlCommercialControl.clearAnimation();
        mLlDetailsTitle.startAnimation(mAnimBottomViewIn);
        mRlCommercialControl.startAnimation(mAnimTopViewIn);
        mLlDetailsTitle.setVisibility(View.VISIBLE);
        mRlCommercialControl.setVisibility(View.VISIBLE);
    }

    /** 处理消息 */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created mHandler, the main thread, so it can touch views and
            // the map directly.
            switch (msg.what) {
            case SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_SUCCESS:
                bundle = (Bundle) msg.obj;
                mGroupBuyListData = bundle.getParcelableArrayList("mDataBeanList");
                mTotalPage = bundle.getInt("totalPage");
                // mLoadedPage changes only on success, which lets a failed request roll
                // mCurrentPage back to the page still on screen.
                mLoadedPage = mCurrentPage;
                mLocation = new ArrayList<GroupBuyMapActivity.LocationInfo>();
                // A missing coordinate becomes 0.0, and initOverlay later skips such entries when
                // it chooses the first one to centre on, while a non-numeric string makes
                // parseDouble throw.
                for (int i = 0; i < mGroupBuyListData.size(); i++) {
                    if (!TextUtils.isEmpty(mGroupBuyListData.get(i).latitude)) {
                        Dlatitude = Double.parseDouble(mGroupBuyListData.get(i).latitude);
                    } else {
                        Dlatitude = 0.0d;
                    }
                    if (!TextUtils.isEmpty(mGroupBuyListData.get(i).longitude)) {
                        Dlongtitude = Double.parseDouble(mGroupBuyListData.get(i).longitude);
                    } else {
                        Dlongtitude = 0.0d;
                    }
                    mLocation.add(new LocationInfo(Dlatitude, Dlongtitude));
                }
                // The previous page's overlay has already been removed by the paging button, so
                // this adds a fresh one.
                initOverlay();
                // The flag is cleared before the in animations start, so later marker taps run the
                // full slide-out-and-in cycle.
                mIsRequestData = false;
                setInAnimation();
                break;
            case SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL:
            case SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_ERROR:
                // Rollback example: with page 2 on screen, tapping next sets mCurrentPage to 3; if
                // that request fails, mCurrentPage returns to 2, and the next tap asks for page 3
                // again.
                mIsRequestData = false;
                mCurrentPage = mLoadedPage;
                // Fresh animation objects are built before the bars slide back in, keeping the
                // existing markers and bar content.
                initAnimation();
                setInAnimation();
                Toast.makeText(GroupBuyMapActivity.this, "获取团购地图列表失败，请重试！", Toast.LENGTH_LONG).show();
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_buy_list_map);
        // initComponent finds the views and then calls initData, which animates those views and
        // sends the first request, so views must be found before that call.
        initComponent();
        initBaiduMap();
        // The own-location overlay is added before any deal overlay, and it centres the map on the
        // device until a page reply moves it.
        addLocationOverlay();
        setClickListener();
    }

    /** 初始化控件 */
    private void initComponent() {
        mMapView = (MapView) findViewById(R.id.bmapGroupbuy);
        mPrepage = (Button) findViewById(R.id.btnMapPrePage);
        mNextpage = (Button) findViewById(R.id.btnMapForwardPage);
        mBtnBackToList = (Button) findViewById(R.id.btnBackToList);
        mLlShowDetails = (LinearLayout) findViewById(R.id.llShowDetails);
        mLlDetailsTitle = (LinearLayout) findViewById(R.id.llGroupbuyDetailsTitle);
        mRlCommercialControl = (RelativeLayout) findViewById(R.id.rlCommercialControl);
        mBtnZoomMax = (Button) findViewById(R.id.btnMapZoomMax);
        mBtnZoomMin = (Button) findViewById(R.id.btnMapZoomMin);
        mBtnLocationSelf = (Button) findViewById(R.id.btnLocationSelf);
        mIvGroupBuy = (ImageView) findViewById(R.id.ivGroupbuyMap);
        mTvGroupbuyName = (TextView) findViewById(R.id.tvGroupbuyName);
        mTvGroupbuyPrice = (TextView) findViewById(R.id.tvGroupbuyPrice);
        mTvGroupbuyOriPrice = (MidLineTextView) findViewById(R.id.tvGroupbuyOriPrice);
        mTvGroupbuyTips = (TextView) findViewById(R.id.tvGtoupbuyTips);
        mImageAsyncWorker = new ImageAsyncWorker(this);
        mImageAsyncWorker.setLoadingImage(R.drawable.pic_default_suninglife_small);
        mApplicationInstance = SuningLifeApplication.getInstance();

        initData();
    }

    private void initData() {
        mGroupBuyMapListProcessor = new GroupBuyMapListProcessor(mHandler);
        Map<String, String> mapData = new HashMap<String, String>();
        // The launching intent must carry a "mapData" map, and its "mCurrentPage" value must be an
        // integer string, or parseInt throws.
        mapData = (HashMap<String, String>) getIntent().getSerializableExtra("mapData");
        mCurrentPage = Integer.parseInt(mapData.get("mCurrentPage"));
        mLoadedPage = mCurrentPage;
        LogX.e("--------------->", mCurrentPage + "");
        mPageSize = mapData.get("pageSize");
        cityId = mapData.get("cityId");
        keyword = mapData.get("keyWord");
        catagoryId = mapData.get("catagoryId");
        areaId = mapData.get("areaId");
        bizDistrictId = mapData.get("businessId");
        sortType = mapData.get("sortType");
        latitude = SuningLifeApplication.getInstance().localLatitude + "";
        longtitude = SuningLifeApplication.getInstance().localLongitude + "";
        radius = mapData.get("distance");
        // The flag is set before the out animations start, so their listeners leave the bars
        // hidden until the first reply.
        mIsRequestData = true;
        initAnimation();
        mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
        mRlCommercialControl.startAnimation(mAnimTopViewOut);

        String coordinate = null;
        if (!"0".equals(latitude)) {
            // The coordinate is sent as "lat,lng", for example "32.04,118.78", and stays null when
            // the latitude string is "0".
            coordinate = latitude + "," + longtitude;
        }

        mGroupBuyMapListProcessor.sendRequest(cityId, catagoryId, areaId, bizDistrictId, keyword, mCurrentPage + "", sortType, mPageSize, coordinate, radius);
    }

    /**
     * Fills the bottom bar from the deal at index i, and i must be a valid index into
     * mGroupBuyListData.
     */
    private void updateBottomInfo(int i) {

        // An empty image URL shows the default picture directly, while otherwise the async worker
        // loads it and shows the loading image set in initComponent meanwhile.
        if (!TextUtils.isEmpty(mGroupBuyListData.get(i).coverImgUrl)) {
            mImageAsyncWorker.loadImage(mGroupBuyListData.get(i).coverImgUrl, mIvGroupBuy);
        } else {
            mIvGroupBuy.setImageResource(R.drawable.pic_default_suninglife_small);
        }

        mTvGroupbuyName.setText(mGroupBuyListData.get(i).goodsName);

        // Builds text such as "已有25人购买" from saleCount, and the two prices get a "￥" prefix.
        mTvGroupbuyTips.setText("已有" + mGroupBuyListData.get(i).saleCount + "人购买");
        mTvGroupbuyPrice.setText("￥" + mGroupBuyListData.get(i).presentPrice);
        mTvGroupbuyOriPrice.setText("￥" + mGroupBuyListData.get(i).originPrice);
    };

    private void initAnimation() {

        // 获取4个Animation对象，并设置其属性
        mAnimBottomViewOut = AnimationUtils.loadAnimation(this, R.anim.bottom_view_out);
        mAnimBottomViewIn = AnimationUtils.loadAnimation(this, R.anim.bottom_view_in);
        mAnimTopViewIn = AnimationUtils.loadAnimation(this, R.anim.top_view_in);
        mAnimTopViewOut = AnimationUtils.loadAnimation(this, R.anim.top_view_out);

        // Fill-after keeps an out animation's off-screen end state, so a hidden bar stays hidden
        // after its animation ends.
        mAnimBottomViewOut.setFillAfter(true);
        mAnimBottomViewIn.setFillAfter(true);

        mAnimTopViewIn.setFillAfter(true);
        mAnimTopViewOut.setFillAfter(true);

        // When no request is pending, which is the case for a marker tap, this listener refreshes
        // the bar with mCurItem and starts the in animation on the same view. That replaces the
        // out animation, and a clearAnimation is posted after the out animation's duration.
        mAnimBottomViewOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
                if (!mIsRequestData) {
                    Handler clearHandler = new Handler();
                    clearHandler.postDelayed(new Runnable() {
                        public void run() {
                            mLlDetailsTitle.clearAnimation();
                        }
                    }, animation.getDuration());

                    updateBottomInfo(mCurItem);
                    // The bar is marked invisible until the in animation's end listener sets it
                    // visible again.
                    mLlDetailsTitle.setVisibility(View.INVISIBLE);
                    mLlDetailsTitle.startAnimation(mAnimBottomViewIn);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        // Makes the bottom bar visible once it has slid in, which matches the end state that
        // fill-after keeps.
        mAnimBottomViewIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mLlDetailsTitle.setVisibility(View.VISIBLE);

            }
        });

        // Same pattern as the bottom bar, but without a content update, because the top control
        // bar has no per-deal data.
        mAnimTopViewOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(final Animation animation) {
                if (!mIsRequestData) {
                    Handler clearHandler1 = new Handler();
                    clearHandler1.postDelayed(new Runnable() {
                        public void run() {
                            mRlCommercialControl.clearAnimation();
                        }
                    }, animation.getDuration());

                    mRlCommercialControl.setVisibility(View.INVISIBLE);
                    mRlCommercialControl.startAnimation(mAnimTopViewIn);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        // Makes the top control bar visible once it has slid in.
        mAnimTopViewIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mRlCommercialControl.setVisibility(View.VISIBLE);
            }
        });
    };

    /** 初始化百度地图 */
    private void initBaiduMap() {
        // Creates the map engine through the application only if it does not exist yet, so that
        // several screens share one engine.
        if (mApplicationInstance.mBMapManager == null) {
            mApplicationInstance.initMapEngineManager(mApplicationInstance.getApplicationContext());
        }

        mMapController = mMapView.getController();
        mMapController.enableClick(true);
        // Starting zoom level 14, which the custom zoom buttons then step up or down.
        mMapController.setZoom(14);
        // Built-in zoom controls, double-tap zoom and overlooking gestures are turned off, so
        // zooming goes through mBtnZoomMax and mBtnZoomMin only.
        mMapView.setBuiltInZoomControls(false);
        mMapController.setOverlookingGesturesEnabled(false);

        mMapView.setDoubleClickZooming(false);
    }

    private void addLocationOverlay() {
        myLocationOverlay = new locationOverlay(mMapView);
        LocationData locData = new LocationData();
        locData.latitude = mApplicationInstance.localLatitude;
        locData.longitude = mApplicationInstance.localLongitude;
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        mMapView.refresh();
        // GeoPoint takes microdegrees, so 32.041 becomes 32041000, and the int cast truncates any
        // further digits.
        GeoPoint p = new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6));
        mMapController.setCenter(p);
    }

    /**
     * Adds nothing to MyLocationOverlay and serves only as the type of myLocationOverlay.
     */
    public class locationOverlay extends MyLocationOverlay {
        public locationOverlay(MapView mapView) {
            super(mapView);
        }
    }

    /**
     * 初始化团购图层
     */
    private void initOverlay() {
        // A new overlay is built for each page, with icon_map_mark01 as its default marker.
        mGroupbuyOverlay = new GroupbuyOverlay(getResources().getDrawable(R.drawable.icon_map_mark01), mMapView);

        // 将坐标点构建OverlayItem
        if (mLocation.size() > 0) {
            // Only the first twelve entries get markers, each with its own numbered icon (mark01
            // to mark12), and entries with a missing coordinate are still placed at 0,0. Items are
            // added in list order, so a marker's overlay index equals its deal's list index, which
            // onTap relies on.
            GeoPoint p1 = new GeoPoint((int) (mLocation.get(0).locationLatitude * 1E6), (int) (mLocation.get(0).locationLongitude * 1E6));
            OverlayItem item1 = new OverlayItem(p1, "覆盖物1", "");
            item1.setMarker(getResources().getDrawable(R.drawable.icon_map_mark01));
            mGroupbuyOverlay.addItem(item1);// 把 图标信息放入图层 中去

        }
        if (mLocation.size() > 1) {
            GeoPoint p2 = new GeoPoint((int) (mLocation.get(1).locationLatitude * 1E6), (int) (mLocation.get(1).locationLongitude * 1E6));
            OverlayItem item2 = new OverlayItem(p2, "覆盖物2", "");
            item2.setMarker(getResources().getDrawable(R.drawable.icon_map_mark02));
            mGroupbuyOverlay.addItem(item2);
        }
        if (mLocation.size() > 2) {
            GeoPoint p3 = new GeoPoint((int) (mLocation.get(2).locationLatitude * 1E6), (int) (mLocation.get(2).locationLongitude * 1E6));
            OverlayItem item3 = new OverlayItem(p3, "覆盖物3", "");
            item3.setMarker(getResources().getDrawable(R.drawable.icon_map_mark03));
            mGroupbuyOverlay.addItem(item3);
        }
        if (mLocation.size() > 3) {
            GeoPoint p4 = new GeoPoint((int) (mLocation.get(3).locationLatitude * 1E6), (int) (mLocation.get(3).locationLongitude * 1E6));
            OverlayItem item4 = new OverlayItem(p4, "覆盖物4", "");
            item4.setMarker(getResources().getDrawable(R.drawable.icon_map_mark04));
            mGroupbuyOverlay.addItem(item4);
        }
        if (mLocation.size() > 4) {
            GeoPoint p5 = new GeoPoint((int) (mLocation.get(4).locationLatitude * 1E6), (int) (mLocation.get(4).locationLongitude * 1E6));
            OverlayItem item5 = new OverlayItem(p5, "覆盖物5", "");
            item5.setMarker(getResources().getDrawable(R.drawable.icon_map_mark05));
            mGroupbuyOverlay.addItem(item5);
        }
        if (mLocation.size() > 5) {
            GeoPoint p6 = new GeoPoint((int) (mLocation.get(5).locationLatitude * 1E6), (int) (mLocation.get(5).locationLongitude * 1E6));
            OverlayItem item6 = new OverlayItem(p6, "覆盖物6", "");
            item6.setMarker(getResources().getDrawable(R.drawable.icon_map_mark06));
            mGroupbuyOverlay.addItem(item6);
        }
        if (mLocation.size() > 6) {
            GeoPoint p7 = new GeoPoint((int) (mLocation.get(6).locationLatitude * 1E6), (int) (mLocation.get(6).locationLongitude * 1E6));
            OverlayItem item7 = new OverlayItem(p7, "覆盖物7", "");
            item7.setMarker(getResources().getDrawable(R.drawable.icon_map_mark07));
            mGroupbuyOverlay.addItem(item7);
        }
        if (mLocation.size() > 7) {
            GeoPoint p8 = new GeoPoint((int) (mLocation.get(7).locationLatitude * 1E6), (int) (mLocation.get(7).locationLongitude * 1E6));
            OverlayItem item8 = new OverlayItem(p8, "覆盖物8", "");
            item8.setMarker(getResources().getDrawable(R.drawable.icon_map_mark08));
            mGroupbuyOverlay.addItem(item8);
        }
        if (mLocation.size() > 8) {
            GeoPoint p9 = new GeoPoint((int) (mLocation.get(8).locationLatitude * 1E6), (int) (mLocation.get(8).locationLongitude * 1E6));
            OverlayItem item9 = new OverlayItem(p9, "覆盖物9", "");
            item9.setMarker(getResources().getDrawable(R.drawable.icon_map_mark09));
            mGroupbuyOverlay.addItem(item9);
        }
        if (mLocation.size() > 9) {
            GeoPoint p10 = new GeoPoint((int) (mLocation.get(9).locationLatitude * 1E6), (int) (mLocation.get(9).locationLongitude * 1E6));
            OverlayItem item10 = new OverlayItem(p10, "覆盖物10", "");
            item10.setMarker(getResources().getDrawable(R.drawable.icon_map_mark10));
            mGroupbuyOverlay.addItem(item10);
        }
        if (mLocation.size() > 10) {
            GeoPoint p11 = new GeoPoint((int) (mLocation.get(10).locationLatitude * 1E6), (int) (mLocation.get(10).locationLongitude * 1E6));
            OverlayItem item11 = new OverlayItem(p11, "覆盖物11", "");
            item11.setMarker(getResources().getDrawable(R.drawable.icon_map_mark11));
            mGroupbuyOverlay.addItem(item11);
        }
        if (mLocation.size() > 11) {
            GeoPoint p12 = new GeoPoint((int) (mLocation.get(11).locationLatitude * 1E6), (int) (mLocation.get(11).locationLongitude * 1E6));
            OverlayItem item12 = new OverlayItem(p12, "覆盖物12", "");
            item12.setMarker(getResources().getDrawable(R.drawable.icon_map_mark12));
            mGroupbuyOverlay.addItem(item12);
        }

        mOverylayItems = new ArrayList<OverlayItem>();
        mOverylayItems.addAll(mGroupbuyOverlay.getAllItem());
        mMapView.getOverlays().add(mGroupbuyOverlay);
        mMapView.refresh();
        // 创建PopupClickListener
        PopupClickListener popListener = new PopupClickListener() {

            @Override
            public void onClickedPopup(int index) {

            }
        };
        // A new popup is created for each page, and its click listener does nothing.
        pop = new PopupOverlay(mMapView, popListener);
        // 设置弹出层以第一个有效纬度的坐标显示
        int index = -1;
        for (int i = 0; i < 12 && i < mLocation.size(); i++) {
            if (0 != mLocation.get(i).locationLatitude) {
                index = i;
                break;
            }
        }
        if (-1 != index) {
            GeoPoint p = new GeoPoint((int) (mLocation.get(index).locationLatitude * 1E6), (int) (mLocation.get(index).locationLongitude * 1E6));
            mMapController.animateTo(p);
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, p, 0);
            mCurItem = index;
            updateBottomInfo(index);
        } else {
            // With no located entry, the first deal is still selected and shown if the page has
            // any deals, and a toast says the page has no coordinates.
            mCurItem = 0;
            if (!mGroupBuyListData.isEmpty()) {
                updateBottomInfo(0);
            }
            Toast.makeText(this, "此页商铺无相关经纬度信息！", Toast.LENGTH_LONG).show();
        }

    }

    /** 点击事件 */
    private void setClickListener() {
        mPrepage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pages are counted from 1. The overlay is removed and the bars slide out with the
                // flag set, then the page number steps back and the same query is resent.
                if (mCurrentPage > 1) {
                    mMapView.getOverlays().remove(mGroupbuyOverlay);
                    mMapView.refresh();
                    mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
                    mRlCommercialControl.startAnimation(mAnimTopViewOut);
                    mIsRequestData = true;
                    mCurrentPage--;
                    String coordinate = null;
                    if (!"0".equals(latitude)) {
                        coordinate = latitude + "," + longtitude;
                    }

                    mGroupBuyMapListProcessor.sendRequest(cityId, catagoryId, areaId, bizDistrictId, keyword, mCurrentPage + "", sortType, mPageSize, coordinate, radius);
                } else {
                    Toast.makeText(GroupBuyMapActivity.this, "已经是最前页了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mNextpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTotalPage comes from the last successful reply and is 0 before one arrives, so
                // until then this button only shows the toast.
                if (mCurrentPage < mTotalPage) {
                    mMapView.getOverlays().remove(mGroupbuyOverlay);
                    mMapView.refresh();
                    mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
                    mRlCommercialControl.startAnimation(mAnimTopViewOut);
                    mIsRequestData = true;
                    mCurrentPage++;

                    String coordinate = null;
                    if (!"0".equals(latitude)) {
                        coordinate = latitude + "," + longtitude;
                    }
                    mGroupBuyMapListProcessor.sendRequest(cityId, catagoryId, areaId, bizDistrictId, keyword, mCurrentPage + "", sortType, mPageSize, coordinate, radius);
                } else {
                    Toast.makeText(GroupBuyMapActivity.this, "已经是最后页了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 返回列表页
        mBtnBackToList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the deal overlay from the map before the activity finishes.
                mMapView.getOverlays().remove(mGroupbuyOverlay);
                mMapView.refresh();
                finish();
            }
        });

        // 缩大地图
        mBtnZoomMax.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapController.zoomIn();
            }
        });

        // 缩小地图
        mBtnZoomMin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapController.zoomOut();

            }
        });

        // 定位到手机
        mBtnLocationSelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts an asynchronous location refresh that moves the map to the new device
                // position.
                forceLocateAndCenter();

            }
        });

        // 点击地图底部提示跳转至商品详情
        mLlShowDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dealWithMapClick();
            }
        });

    }

    /** 定位到当前的位置 */
    private void forceLocateAndCenter() {
        LocationTask lt = new LocationTask();
        lt.execute();
    }

    /**
     * 定位任务
     */
    class LocationTask extends AsyncTask<String, Integer, String> {
        /**
         * The constructor runs on the caller's thread, the UI thread here, to show the progress
         * dialog that onPostExecute hides.
         */
        public LocationTask() {
            displayProgressDialog("正在定位...");
        }

        @Override
        protected String doInBackground(String... params) {
            // When the client is running, this sets a 1000 ms scan span, clears isReLocationEnd
            // and requests a fix, and the flag is expected to be set true by the location
            // callback.
            if (mApplicationInstance.mLocationClient != null && mApplicationInstance.mLocationClient.isStarted()) {
                mApplicationInstance.mLocationClient.getLocOption().setScanSpan(1000);
                mApplicationInstance.isReLocationEnd = false;
                mApplicationInstance.mLocationClient.requestLocation();
            } else {
                LogX.d("LocSDK3", "locClient is null or not started");
            }
            // Busy-waits on the background thread until the application reports that re-location
            // has ended.
            while (!mApplicationInstance.isReLocationEnd) {
                continue;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Moves the map to the application's stored location, which the location callback has
            // updated by now.
            GeoPoint p = new GeoPoint((int) (mApplicationInstance.localLatitude * 1E6), (int) (mApplicationInstance.localLongitude * 1E6));
            mMapController.animateTo(p);
            hideProgressDialog();
        }
    }

    /**
     * 图层管理类
     */
    private final class GroupbuyOverlay extends ItemizedOverlay {
        public GroupbuyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        /**
         * Returning false leaves taps on empty map areas unhandled by this overlay.
         */
        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return false;
        }

        @Override
        protected boolean onTap(int index) {
            // The tap index is also the deal index, so mCurItem selects the matching deal. With no
            // request pending, the out-animation listeners then swap in that deal's details and
            // slide the bars back.
            OverlayItem item = getItem(index);
            mCurItem = index;
            mMapController.animateTo(item.getPoint());
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, item.getPoint(), 0);
            mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
            mRlCommercialControl.startAnimation(mAnimTopViewOut);
            return true;

        }
    }

    /**
     * Plain pair of degrees for one deal, where 0.0 stands for a missing coordinate.
     */
    public class

    LocationInfo {
        public double locationLatitude;
        public double locationLongitude;

        public LocationInfo(double latitude, double longitude) {
            this.locationLatitude = latitude;
            this.locationLongitude = longitude;
        }
    }

    @Override
    public void onPause() {
        // The map view gets its own pause and resume calls with the activity, as the Baidu map SDK
        // requires.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        // Re-centres the map and popup on the selected deal, for example after returning from the
        // detail screen. mLocation is null before the first reply, and pop is set whenever
        // mLocation is, because initOverlay runs right after mLocation is built.
        if (null != mLocation && mCurItem < mLocation.size()) {
            GeoPoint p = new GeoPoint((int) (mLocation.get(mCurItem).locationLatitude * 1E6), (int) (mLocation.get(mCurItem).locationLongitude * 1E6));
            mMapController.animateTo(p);
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, p, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the map view's resources before the activity is destroyed.
        mMapView.destroy();
        super.onDestroy();
    }

    /**
     * 点击地图底部button跳转至商品详情页
     */
    public void dealWithMapClick() {
        Intent intent = new Intent(GroupBuyMapActivity.this, GroupBuyDetailActivity.class);

        // Needs a loaded page with mCurItem in range. A goodSrc of "1" passes goodId as "id", and
        // any other value passes snProId.
        intent.putExtra("tuanGouType", mGroupBuyListData.get(mCurItem).goodSrc);
        intent.putExtra("isReserve", mGroupBuyListData.get(mCurItem).reserve);
        if ("1".equals(mGroupBuyListData.get(mCurItem).goodSrc)) {
            intent.putExtra("id", mGroupBuyListData.get(mCurItem).goodId);
        } else {
            intent.putExtra("id", mGroupBuyListData.get(mCurItem).snProId);
        }

        startActivity(intent);
    }

}
