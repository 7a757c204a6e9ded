/*
 * Shows one page of shop search results as numbered markers on a map, with a bottom card for the
 * selected shop and controls for paging, zoom, locating yourself and a walking route. The host
 * list activity supplies the search parameters. When its flip animation ends, initInputData sends
 * a page request through the processor. The reply reaches mHandler, which turns the coordinates
 * into mCommercialLocation, rebuilds the marker overlay and selects the first shop that has a
 * latitude. The paging buttons move cPage and request again, while mLoadedPage keeps the last page
 * that arrived so a failed request can roll back. The walk button toggles a mode that plans a
 * route, asks for a location refresh every three seconds through the scheduled executor and
 * rotates the map from orientation sensor readings.
 */
package com.mivaro.mobile.life.ui.commercial.commercialmapdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.imagecache.ImageAsyncWorker;
import com.mivaro.mobile.life.logical.commercial.CommercialMapDetailProcessor;
import com.mivaro.mobile.life.models.commercial.CommercialListDataBean;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialListActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 商铺地图列表界面
 *
 */
public class CommercialMapDetailFragment extends Fragment implements CommercialDetailFragment.CommercialDetailListener, CommercialListActivity.IFlipItem,
        CommercialListActivity.IBackItem, CommercialListActivity.IBackPress, View.OnClickListener {
    /**
     * Message code that the periodic walking-mode task and the walk-button exit path post to
     * mHandler to refresh the location. It shares mHandler's switch with the processor's result
     * codes, so its value must not equal any of them.
     */
    public static final int MSG_DO_UPDATE_SHOW_LOCATION = 1;
    private View mContentView;
    private LinearLayout mLlMapContainer = null;
    // MapView即地图控件
    private MapView mMapView = null;
    /**
     * Cover view made visible when a flip or back animation starts and set to GONE when the
     * animation ends, so it hides the map only during the transition.
     */
    private View mViewMapViewHider;
    private ImageView mIvCommercialMap;// 商铺图片
    private TextView mTvCommercialName, mTvCommercialTips, mTvCommercialLevel,
            mTvCommercialAveCost;
    private RatingBar mRbCommercialLevel;

    /**
     * The View.OnClickListener callback of the fragment itself does nothing; setClickListener
     * gives every button its own anonymous listener instead.
     */
    @Override
    public void onClick(View v) {

    }

    // 用MapController完成地图控制
    private MapController mMapController = null;
    //显示定位图标以及周边的操作
    private Button mBtnLocationSelf, mBtnZoomMax, mBtnZoomMin, mBtnGoToWalk;
     //翻页，返回列表以及点击跳转的layout
    private Button mPrepage, mNextpage, mBtnBackToList;
    private RelativeLayout mRlCommercialControl;
    private LinearLayout mLlShowDetails, mLlDetailsTitle;
    private Animation mAnimBottomViewIn, mAnimBottomViewOut, mAnimTopViewIn, mAnimTopViewOut;
    private FragmentTransaction mFragmentTransaction;
    private CommercialDetailFragment mCommercialDetailFragment;
    private ImageAsyncWorker mImageAsyncWorker;
    /**
     * Handle of the repeating location-refresh task started in walking mode; cancelOldTask cancels
     * it through the executor.
     */
    private ScheduledFuture scheduledFuture;
    private CommercialMapDetailProcessor mCommercialMapDetailProcessor;//发送请求的processor
    /**
     * Requested page as the string sent to the processor; cPage holds the same page as an int, and
     * both are updated together.
     */
    private String mCurrentPage;
    private String cityId;
    private String latitude;
    private String longtitude;
    private String radius;
    private String keyword;
    private String mPageSize;
    private String catagoryId;
    private String areaId;
    private String bizDistrictId;
    private String sortType;
    /**
     * Page the pager points at. It moves before the response arrives and is reset from mLoadedPage
     * when a request fails.
     */
    private int cPage;
    // 当前显示数据所属的页
    private int mLoadedPage;
    /**
     * Computed on each next-page click from the processor's result count and the page size; it is
     * not kept up to date anywhere else.
     */
    private double mTotalPage;
    private int mTotalSize;
    /**
     * Index of the selected shop. mCLDB, mCommercialLocation and the overlay items are built in
     * the same order, so one index addresses all three.
     */
    private int mCurItem;
    private Context context;
    /**
     * One entry per shop of the current page, in response order, in decimal degrees; a missing
     * coordinate is stored as 0.0.
     */
    public ArrayList<LocationInfo> mCommercialLocation;
    private Double Dlatitude, Dlongtitude;
    private ArrayList<CommercialListDataBean> mCLDB;
    private Bundle bundle;


    /**
     * Cleared by dealWithMapInerFragment after it hides the detail fragment.
     */
    public boolean mIsFragmentOpen = false;
    private SuningLifeApplication app;
    /**
     * Set by the sensor listener to heading minus 180; perfomRotate subtracts another 180, so the
     * map rotation is heading minus 360.
     */
    int rotateAngle;// 地图需要旋转的角度
    int route;// 手机所在地理角度
    /**
     * Taken in onCreateView; the orientation listener is registered on it only while walking mode
     * is on.
     */
    SensorManager sm = null;
    /**
     * The destination of the selected shop, already multiplied by 1E6 in initOverlay, so
     * routePlanAndShow and refreshCurrentLocation only cast it to int.
     */
    private double endlat;
    private double endlon;
    /**
     * 自己的定位图标
     */
    locationOverlay myLocationOverlay = null;// 自己位置图标
    /**
     * The bundle becomes the fragment's arguments, but the search parameters are read from the
     * host activity in initInputData.
     */
    public static CommercialMapDetailFragment newInstance(Bundle b) {
        CommercialMapDetailFragment fg = new CommercialMapDetailFragment();
        fg.setArguments(b);
        return fg;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: initComponent finds the map view, initBaiduMap then takes its
        // controller, and addLocationOverlay needs that controller to center the map. No data is
        // requested here; loading waits for onFlipAnimEnd.
        mContentView = inflater.inflate(R.layout.activity_commercial_details_map, null);
        sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        initComponent();
        initBaiduMap();
        addLocationOverlay();
        initFragmentTransaction();
        setClickListener();
        return mContentView;
    }
    /**
     * Reads the search parameters from the host activity, which must be a CommercialListActivity,
     * and sends the first page request. With a null map it only logs, so no markers appear.
     * mCurrentPage must be a decimal integer string, or Integer.valueOf throws.
     */
    private void initInputData() {
        //创建地图请求的processor
        mCommercialMapDetailProcessor = new CommercialMapDetailProcessor(mHandler);
        //得到隔着窗口传过来的请求数据，并赋值，作为参数进行发送请求
        Map<String, String> mapData = ((CommercialListActivity) getActivity()).getmMapData();
        if (mapData == null) {
            LogX.e(this, "mapData is null");
        } else {
            mCurrentPage = mapData.get("mCurrentPage");
            mPageSize = mapData.get("pageSize");
            cityId = mapData.get("cityId");
            keyword = mapData.get("keyWord");
            catagoryId = mapData.get("catagoryId");
            areaId = mapData.get("addressIdA");
            bizDistrictId = mapData.get("addressIdB");
            sortType = mapData.get("sortType");
            latitude = mapData.get("latitude");
            longtitude = mapData.get("longitude");
            radius = mapData.get("radius");
            // cPage and mLoadedPage both start at the incoming page, so a failure of this first
            // request rolls back to the same page.
            cPage = Integer.valueOf(mCurrentPage);
            mLoadedPage = cPage;
            // Must be true before the out animations start: their start listeners then skip the
            // immediate slide-back, and the bars stay hidden until mHandler gets an answer.
            mIsRequestData = true;
            // Creates fresh animation objects with their listeners before they are started below.
            initAnimation();
            mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
            mRlCommercialControl.startAnimation(mAnimTopViewOut);
            mCommercialMapDetailProcessor.sendRequest(cityId, latitude, longtitude,
                    radius, mCurrentPage, sortType, mPageSize, keyword, areaId,
                    bizDistrictId, catagoryId);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        // context and app are stored here because onCreateView, which runs after attach, uses app
        // in initBaiduMap and addLocationOverlay.
        context = activity;
        app = (SuningLifeApplication) activity.getApplication();
        super.onAttach(activity);
    }
    /**
     * 先获取传感器信息，再更新角度
     */
    private void perfomRotate() {
        // Example: heading route = 90 gives rotateAngle = -90 and a map rotation of -270.
        mMapController.setRotation(rotateAngle - 180);
    }
    /**
     * Binds every view of the layout and prepares the image loader with a default placeholder. It
     * must run before any other step that touches these fields.
     */
    private void initComponent() {
        mLlMapContainer = (LinearLayout) mContentView
                .findViewById(R.id.llMapContainer);
        mMapView = (MapView) mContentView.findViewById(R.id.bmapCommercialDetails);
        mViewMapViewHider = mContentView.findViewById(R.id.mapViewHider);
        mPrepage = (Button) mContentView.findViewById(R.id.btnMapPrePage);
        mNextpage = (Button) mContentView.findViewById(R.id.btnMapForwardPage);
        mBtnBackToList = (Button) mContentView.findViewById(R.id.btnBackToList);
        mLlShowDetails = (LinearLayout) mContentView.findViewById(R.id.llShowDetails);
        mRlCommercialControl = (RelativeLayout) mContentView.findViewById(R.id.rlCommercialControl);
        mLlDetailsTitle = (LinearLayout) mContentView.findViewById(R.id.llCommercialDetailsTitle);
        mIvCommercialMap = (ImageView) mContentView.findViewById(R.id.ivCommercialMap);
        mTvCommercialName = (TextView) mContentView.findViewById(R.id.tvCommercialMapName);
        mTvCommercialTips = (TextView) mContentView.findViewById(R.id.tvCommercialMapTips);
        mTvCommercialLevel = (TextView) mContentView.findViewById(R.id.tvCommercialMapLevel);
        mTvCommercialAveCost = (TextView) mContentView.findViewById(R.id.tvCommercialAveCount);
        mRbCommercialLevel = (RatingBar) mContentView.findViewById(R.id.rbCommercialLevel);
        mBtnZoomMax = (Button) mContentView.findViewById(R.id.btnMapZoomMax);
        mBtnZoomMin = (Button) mContentView.findViewById(R.id.btnMapZoomMin);
        mBtnLocationSelf = (Button) mContentView.findViewById(R.id.btnLocationSelf);
        // The rating stays empty until updateBottomInfo sets it for a selected shop.
        mRbCommercialLevel.setProgress(0);
        mBtnGoToWalk = (Button) mContentView.findViewById(R.id.btnGoToWalk);

        mImageAsyncWorker = new ImageAsyncWorker(getActivity());
        mImageAsyncWorker.setLoadingImage(R.drawable.pic_default_suninglife_small);
        // The walk button starts hidden; initOverlay later only enables or disables it.
        mBtnGoToWalk.setVisibility(View.GONE);
        initAnimation();
    }
    @Override
    public void onFlipAnimStart() {
        // The cover is shown over the map for the length of the flip.
        mViewMapViewHider.setVisibility(View.VISIBLE);
    }
    @Override
    public void onFlipAnimEnd() {
        mViewMapViewHider.setVisibility(View.GONE);
        // Data is requested only after the flip completes, so every flip into the map reloads the
        // current page.
        initInputData();
    }
    @Override
    public void onBackAnimStart() {
        // Shop markers are removed and the map container hidden while flipping back to the list.
        removeMapMarks();
        mLlMapContainer.setVisibility(View.GONE);
        mViewMapViewHider.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackAnimEnd() {
        mLlMapContainer.setVisibility(View.VISIBLE);
        mViewMapViewHider.setVisibility(View.GONE);
    }
    private void initBaiduMap() {
        // Creates the map engine through the application object only if it does not exist yet, so
        // the map view and route search share one manager.
        if (app.mBMapManager == null) {
            app.initMapEngineManager(app.getApplicationContext());
        }
        mMapController = mMapView.getController();

        mMapController.enableClick(true);
        // Starting zoom for the shop view; walking mode uses 19 and leaving it sets 13.
        mMapController.setZoom(14);
        mMapView.setBuiltInZoomControls(false);
        mMapController.setOverlookingGesturesEnabled(false);
        mMapView.setDoubleClickZooming(false);

    }
    //传感器的监听者，里面获得方向变化
    private SensorListener mSenListener = new SensorListener() {
        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {
        }
        @Override
        public void onSensorChanged(int sensor, float[] values) {
            // Heading changes are read and applied while holding the listener's own lock.
            synchronized (this) {
                route = (int) values[0];
                // A 5-degree dead band keeps the map from rotating on small jitter. Example: with
                // rotatePre = 100, a heading of 104 is ignored, while 106 rotates the map and
                // stores 106. Values are compared without wrapping, so 359 and 2 count as 357
                // apart.
                if (route - rotatePre > 5
                        || rotatePre - route > 5) {
                    rotateAngle = route - 180;
                    perfomRotate();
                    rotatePre = route;

                    // At the walking zoom of 19, the map is tilted to -45 once; later readings
                    // leave it alone while the tilt is already -45.
                    if (mMapView.getZoomLevel() == 19
                            && mMapView.getMapOverlooking() != -45)
                        mMapView.getController().setOverlooking(-45);
                }
            }
        }
    };
    //添加我的定位图标
    private void addLocationOverlay() {
        // Puts the own-position marker at the application's last known location and centers the
        // map there before any shop is loaded.
        myLocationOverlay = new locationOverlay(mMapView);
        LocationData locData = new LocationData();
        locData.latitude = app.localLatitude;
        locData.longitude = app.localLongitude;
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        mMapView.refresh();
        // 移动到某经纬度
        GeoPoint p = new GeoPoint((int) (locData.latitude * 1E6),
                (int) (locData.longitude * 1E6));
        // Coordinates are converted to integer microdegrees, e.g. 32.05 becomes 32050000.
        mMapController.setCenter(p);

    }
    // 进入导航态，禁止一些手势
    void prepareForNavi() {

        mMapView.getController().setOverlookingGesturesEnabled(false);
        mMapView.getController().setRotationGesturesEnabled(false);
        mMapView.getController().setScrollGesturesEnabled(false);
        mMapView.getController().setZoomGesturesEnabled(false);
        mMapView.refresh();
    }
    //路线规划
    private MKSearch mMKSearch = null;
    RouteOverlay mRouteOverlay;
    /**
     * True while walking mode is on; it is toggled only by the walk button and decides which point
     * refreshCurrentLocation pans to.
     */
    private boolean walkingsituation = false;

    /**
     * Plans a walking route from the application's current location to endlat/endlon. A new
     * MKSearch is created on each call. Zoom is set to 19 first, which is the level at which the
     * sensor listener applies the tilt.
     */
    void routePlanAndShow() {
        MKPlanNode start = new MKPlanNode();
        start.pt = new GeoPoint((int) (app.localLatitude * 1E6),
                (int) (app.localLongitude * 1E6));
        MKPlanNode end = new MKPlanNode();
        end.pt = new GeoPoint((int) endlat, (int) endlon);
        mMKSearch = new MKSearch();
        mMapView.getController().setZoom(19);
        mMKSearch.init(app.mBMapManager, new MKSearchListenerAdapter() {

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                                                int error) {
                Log.e("walk route", "error:" + error);
                // Error code 4 is passed over without a message; code 0 with a result draws the
                // route, and any other outcome shows a "no result found" toast.
                if (error == 4) {
                } else {
                    if (error == 0 && res != null) {
                        showRouteOverlay(res);
                    } else {
                        Toast.makeText(context, "抱歉，未找到结果",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // Searches by point only; both city arguments are null.
        mMKSearch.walkingSearch(null, start, null, end);
    }

    /**
     * Draws the first route of the first plan and pans to the start. The overlay is kept in
     * mRouteOverlay so the walk button can remove it when walking mode ends.
     */
    private void showRouteOverlay(MKWalkingRouteResult res) {
        mRouteOverlay = new RouteOverlay(getActivity(), mMapView);
        mRouteOverlay.setData(res.getPlan(0).getRoute(0));
        mMapView.getOverlays().add(mRouteOverlay);
        mMapView.getController().animateTo(res.getStart().pt);
        mMapView.refresh();
    }

    /**
     * A single-thread executor runs both the periodic location task and the cancellations from
     * cancelOldTask; onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(1);

    /**
     * Last heading actually applied to the map; it starts at 0, so the first reading more than 5
     * degrees from 0 rotates the map.
     */
    private int rotatePre = 0;
    //去除之前的任务
    private void cancelOldTask() {
        // The current future is captured in oldFuture, so a later reassignment of scheduledFuture
        // cannot change which task is cancelled. The cancel itself runs on the executor with
        // interruption allowed. scheduledFuture keeps its old value afterwards.
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            final ScheduledFuture oldFuture = scheduledFuture;
            scheduExec.schedule(new Runnable() {
                @Override
                public void run() {
                    oldFuture.cancel(true);
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    /**
     * Builds one marker per shop for the first twelve entries, each with its own numbered icon 01
     * to 12; entries past twelve get no marker. Then it selects the first shop with a latitude and
     * fills the bottom card for it.
     */
    private void initOverlay() {
        // 用给定的drawable 和 mapView生成一个OverlayItem的实例
        mCommercialOverlay = new CommercialOverlay(getResources().getDrawable(
                R.drawable.icon_map_mark01), mMapView);
        // Each block below adds the marker for one list index in order, so the overlay item index
        // equals the list index, which CommercialOverlay.onTap relies on when it sets mCurItem.
        if (mCommercialLocation.size() > 0) {
            // level1
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(0).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(0).locationLongitude * 1E6));
            //括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物1", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark01));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 1) {
            // level2
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(1).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(1).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物2", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark02));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 2) {
            // level3
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(2).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(2).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物3", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark03));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 3) {
            // level4
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(3).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(3).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物4", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark04));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 4) {
            // level5
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(4).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(4).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物5", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark05));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 5) {
            // level6
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(5).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(5).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物6", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark06));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 6) {
            // level7
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(6).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(6).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物7", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark07));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 7) {
            // level8
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(7).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(7).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物8", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark08));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 8) {
            // level9
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(8).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(8).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物9", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark09));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 9) {
            // level10
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(9).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(9).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物10", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark10));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 10) {
            // level11
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(10).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(10).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物11", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark11));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        if (mCommercialLocation.size() > 11) {
            // level12
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(11).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(11).locationLongitude * 1E6));
            // 括号内是覆盖物的坐标，用p设置生成。 后两个参数没用了。
            OverlayItem item = new OverlayItem(p, "覆盖物12", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_mark12));
            mCommercialOverlay.addItem(item);// 在CommercialOverlay添加这个item即图标
        }
        // Copy of the overlay's items, taken after all markers for this page are added.
        mOverylayItems = new ArrayList<OverlayItem>();
        mOverylayItems.addAll(mCommercialOverlay.getAllItem());
        // removeMapMarks removes this overlay by reference before the next page, so each page's
        // markers replace the last one's.
        mMapView.getOverlays().add(mCommercialOverlay);
        mMapView.refresh();

        PopupClickListener popListener = new PopupClickListener() {

            @Override
            public void onClickedPopup(int index) {

            }
        };
        // A new popup overlay is made on every page load; onTap and onResume show the
        // selected-marker bitmap through it.
        pop = new PopupOverlay(mMapView, popListener);
        int index = -1;
        // Picks the first of the first twelve shops with a nonzero latitude; longitude is not
        // checked. Example: latitudes [0, 0, 31.2] give index 2.
        for (int i = 0; i < 12 && i < mCommercialLocation.size(); i++) {
            if (mCommercialLocation.get(i).locationLatitude != 0) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(index).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(index).locationLongitude * 1E6));
            mMapController.animateTo(p);

            Bitmap b = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, p, 0);
            // The destination is stored in microdegrees for the route search, e.g. 31.2 becomes
            // 31200000.
            endlat = mCommercialLocation.get(index).locationLatitude * 1E6;
            endlon = mCommercialLocation.get(index).locationLongitude * 1E6;
            mCurItem = index;
            updateBottomInfo(index);
            mBtnGoToWalk.setEnabled(true);
        } else {
            // No shop on this page has a latitude, so the route cannot be planned and the walk
            // button is disabled. mCurItem keeps its previous value.
            Toast.makeText(getActivity(), "此页商铺无相关经纬度信息！", Toast.LENGTH_LONG).show();
            mBtnGoToWalk.setEnabled(false);
        }

    }

    /**
     * Loads the four bar animations and keeps their end state with fillAfter. When no request is
     * pending, such as after a marker tap, the start of an out animation triggers the matching in
     * animation, so the bar slides out and back with new content. While a request is pending, the
     * bars stay out until mHandler starts the in animations.
     */
    private void initAnimation() {
        mAnimBottomViewOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_view_out);
        mAnimBottomViewIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.bottom_view_in);
        mAnimTopViewIn = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_view_in);
        mAnimTopViewOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.top_view_out);
        mAnimBottomViewOut.setFillAfter(true);
        mAnimBottomViewIn.setFillAfter(true);
        mAnimTopViewIn.setFillAfter(true);
        mAnimTopViewOut.setFillAfter(true);
        mAnimBottomViewOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!mIsRequestData) {
                    // Removes the out animation's kept end state once its duration has passed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLlDetailsTitle.clearAnimation();
                        }
                    }, animation.getDuration());
                    //更新商铺底部信息
                    updateBottomInfo(mCurItem);
                    // The card stays invisible during the in animation; the in listener makes it
                    // visible when the animation ends.
                    mLlDetailsTitle.setVisibility(View.INVISIBLE);
                    mLlDetailsTitle.startAnimation(mAnimBottomViewIn);

                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimBottomViewIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLlDetailsTitle.setVisibility(View.VISIBLE);

            }
        });

        mAnimTopViewOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Same bounce as the bottom card, applied to the top control bar, with no content
                // change.
                if (!mIsRequestData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRlCommercialControl.clearAnimation();
                        }
                    }, animation.getDuration());
                    mRlCommercialControl.setVisibility(View.INVISIBLE);
                    mRlCommercialControl.startAnimation(mAnimTopViewIn);

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAnimTopViewIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRlCommercialControl.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Fills the bottom card from mCLDB at the given index, which must be within the list. The
     * cover image is requested at the small size FunctionUtils builds, or the default drawable is
     * shown when the URL is empty. totalStarNum must parse as a double: "4.5" becomes progress 9,
     * and a non-numeric value throws NumberFormatException.
     */
    private void updateBottomInfo(int index) {
        if (!TextUtils.isEmpty(mCLDB.get(index).coverImgUrl)) {
            mImageAsyncWorker.loadImage(FunctionUtils.getImageUrl_120_80(mCLDB.get(index).coverImgUrl), mIvCommercialMap);
        } else {
            mIvCommercialMap.setImageResource(R.drawable.pic_default_suninglife_small);
        }
        mTvCommercialName.setText(mCLDB.get(index).branchName);
        mTvCommercialTips.setText(mCLDB.get(index).bizDistrictName + " "
                + mCLDB.get(index).categoryNameA + " "
                + mCLDB.get(index).categoryNameB);
        mTvCommercialLevel.setText(mCLDB.get(index).totalStarNum);
        mTvCommercialAveCost.setText("￥" + mCLDB.get(index).averageCost);
        mRbCommercialLevel.setProgress((int) (Double.parseDouble(mCLDB.get(index).totalStarNum) * 2));
    }

    /**
     * Runs from mHandler every three seconds in walking mode and once when walking mode is left.
     * It asks the application to relocate, then moves the own-position marker. Outside walking
     * mode it removes tilt and rotation and pans to the selected shop; in walking mode it follows
     * the user.
     */
    private void refreshCurrentLocation() {
        app.relocation();
        LocationData locData = new LocationData();
        locData.latitude = app.localLatitude;
        locData.longitude = app.localLongitude;

        myLocationOverlay.setData(locData);
        if (!walkingsituation) {
            GeoPoint pp = new GeoPoint((int) endlat, (int) endlon);
            mMapController.setOverlooking(0);
            mMapController.setRotation(0);
            mMapController.animateTo(pp);
        } else {
            // 移动到某经纬度
            GeoPoint p = new GeoPoint((int) (app.localLatitude * 1E6),
                    (int) (app.localLongitude * 1E6));
            mMapController.animateTo(p);
        }
    }
    /**
     * Creates the detail fragment and a transaction that hides it, but does not commit it;
     * dealWithMapInerFragment builds and commits its own hide transaction.
     */
    private void initFragmentTransaction() {
        mCommercialDetailFragment = new CommercialDetailFragment();
        // 准备使用Fragment响应点击事件
        mFragmentTransaction = getFragmentManager().beginTransaction();
        mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        mFragmentTransaction.setCustomAnimations(R.anim.slide_in_top,
                R.anim.slide_out_bottom);
        mFragmentTransaction.hide(mCommercialDetailFragment);
    }

    /**
     * Opens the detail screen for the shop at mCurItem, passing its branchId and a tag naming this
     * fragment as the caller.
     */
    private void dealWithDetailClick() {
        Intent intent = new Intent();
        intent.putExtra("branchId", mCLDB.get(mCurItem).branchId);
        intent.putExtra("fromActivity", "CommercialMapDetailFragment");
        intent.setClass(getActivity(), CommercialDetailActivity.class);
        startActivity(intent);
    }
    private void setClickListener() {
        // 翻页事件监听
        mPrepage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page numbers start at 1, so on page 1 only a toast is shown.
                if (cPage > 1) {
                    // The old page's markers are removed and cPage moves before the response
                    // arrives. mHandler restores cPage from mLoadedPage if the request fails.
                    removeMapMarks();
                    cPage--;
                    mCurrentPage = String.valueOf(cPage);
                    mIsRequestData = true;
                    mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
                    mRlCommercialControl.startAnimation(mAnimTopViewOut);
                    mCommercialMapDetailProcessor.sendRequest(cityId, latitude,
                            longtitude, radius, mCurrentPage, sortType, mPageSize, keyword,
                            areaId, bizDistrictId, catagoryId);
                } else {
                    Toast.makeText(context, "已经是最前页了", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        mNextpage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // numberFound is the static result count held by the processor. Example: 45
                // results with a page size of 10 give ceil(4.5) = 5 pages, so the click on page 5
                // only shows a toast. mPageSize must parse as a non-zero integer.
                mTotalSize = CommercialMapDetailProcessor.numberFound;
                mTotalPage = Math.ceil((double) mTotalSize
                        / Integer.valueOf(mPageSize));
                if (cPage < mTotalPage) {
                    removeMapMarks();
                    cPage++;
                    mCurrentPage = String.valueOf(cPage);
                    mIsRequestData = true;
                    mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
                    mRlCommercialControl.startAnimation(mAnimTopViewOut);
                    mCommercialMapDetailProcessor.sendRequest(cityId, latitude,
                            longtitude, radius, mCurrentPage, sortType, mPageSize, keyword,
                            areaId, bizDistrictId, catagoryId);
                } else {
                    Toast.makeText(context, "已经是最后页了", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        mBtnBackToList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Markers are removed before the host activity flips back to the list.
                removeMapMarks();
                ((CommercialListActivity) getActivity()).flipBack();
            }
        });

        mBtnZoomMax.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapController.zoomIn();
            }
        });
        mBtnZoomMin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapController.zoomOut();
            }
        });

        mBtnLocationSelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forceLocateAndCenter();
            }
        });

        mLlShowDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dealWithDetailClick();
            }
        });
        mBtnGoToWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering walking mode: gestures are locked, the route is requested, and the
                // label switches to returning to the map list.
                if (!walkingsituation) {
                    prepareForNavi();
                    routePlanAndShow();
                    mBtnGoToWalk.setText("地图列表");
                    walkingsituation = true;
                    mMapView.refresh();
                    // Any previous refresh task is cancelled before a new one is scheduled.
                    cancelOldTask();

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MSG_DO_UPDATE_SHOW_LOCATION);
                        }
                    };
                    // First run at once, then 3000 ms after each run ends. The task only posts a
                    // message, so the map work in refreshCurrentLocation runs on the main thread.
                    scheduledFuture = scheduExec.scheduleWithFixedDelay(task, 0, 3000, TimeUnit.MILLISECONDS);

                    // The orientation listener is registered only for walking mode and is removed
                    // again when walking mode ends and in onDestroy.
                    sm.registerListener(mSenListener, SensorManager.SENSOR_ORIENTATION,
                            SensorManager.SENSOR_DELAY_NORMAL);
                } else {
                    // Leaving walking mode: gestures return and the route overlay is removed. The
                    // posted message is handled after this click returns, when walkingsituation is
                    // already false, so that refresh pans back to the selected shop.
                    exitNaviViewMode();
                    cancelOldTask();
                    mMapView.getOverlays().remove(mRouteOverlay);
                    mHandler.sendEmptyMessage(MSG_DO_UPDATE_SHOW_LOCATION);
                    mBtnGoToWalk.setText("去那里");
                    sm.unregisterListener(mSenListener);
                    mMapView.refresh();
                    walkingsituation = false;
                }

            }
        });
    }
    /**
     * Restores the browse-mode map settings at zoom 13, re-enables scrolling and zooming, and
     * clears rotation.
     */
    private void exitNaviViewMode() {
        mMapController.enableClick(true);
        mMapController.setZoom(13);
        mMapView.setBuiltInZoomControls(false);
        mMapController.setOverlookingGesturesEnabled(false);
        mMapView.setDoubleClickZooming(false);
        mMapController.setScrollGesturesEnabled(true);
        mMapController.setZoomGesturesEnabled(true);
        mMapController.setRotation(0);
    }
    //用于异步更新我的定位
    private void forceLocateAndCenter() {
        // Runs the relocation wait on a background thread and pans to the new position when it
        // finishes.
        LocationTask lt = new LocationTask();
        lt.execute("我在定位");
    }

    class LocationTask extends AsyncTask<String, Integer, String> {
        public LocationTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Requests a fix with a 1000 ms scan span and clears isReLocationEnd beforehand, so
            // the wait below lasts until the new result is recorded. If the client is not started,
            // the flag is not cleared here.
            if (app.mLocationClient != null && app.mLocationClient.isStarted()) {
                app.mLocationClient.getLocOption().setScanSpan(1000);
                app.isReLocationEnd = false;
                app.mLocationClient.requestLocation();
            } else {
                LogX.d("LocSDK3", "locClient is null or not started");
            }
            // Loops on the background thread until the application object reports that relocation
            // has ended.
            while (!app.isReLocationEnd) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // 移动到某经纬度
            GeoPoint p = new GeoPoint((int) (app.localLatitude * 1E6),
                    (int) (app.localLongitude * 1E6));
            // Runs on the main thread after the wait and pans the map to the application's current
            // coordinates.
            mMapController.animateTo(p);
        }
    }

    /**
     * Marker overlay whose tap handler selects a shop, shows the popup on it and swaps the bottom
     * card.
     */
    private final class CommercialOverlay extends ItemizedOverlay {

        public CommercialOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            // A tap on the map outside any marker is not consumed.
            return false;
        }

        @Override
        protected boolean onTap(int index) {
            OverlayItem item = getItem(index);
            // The tapped item's index is the shop's index in mCLDB, because markers are added in
            // list order.
            mCurItem = index;
            mMapController.animateTo(item.getPoint());
            Bitmap b = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, item.getPoint(), 0);
            //更新地图图标，并且更新底部商铺信息
            mLlDetailsTitle.startAnimation(mAnimBottomViewOut);
            mRlCommercialControl.startAnimation(mAnimTopViewOut);
            return true;
        }
    }

    /**
     * Main-thread handler for the processor's success, failure and error results and for the
     * periodic location ticks.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_SUCCESS:
                    /* 更新当前页面的覆盖物信息。 */
                    bundle = (Bundle) msg.obj;
                    // The processor's bundle carries the page's shops under "dataBean".
                    mCLDB = bundle.getParcelableArrayList("dataBean");
                    // The page is recorded as loaded only once its data arrives, which is what a
                    // later failure rolls back to.
                    mLoadedPage = cPage;
                    mCommercialLocation = new ArrayList<LocationInfo>();
                    for (int i = 0; i < mCLDB.size(); i++) {
                        // An empty coordinate string becomes 0.0, e.g. "" gives 0.0 and "31.23"
                        // gives 31.23. initOverlay skips a latitude of 0 when it picks the
                        // selected shop.
                        if (mCLDB.get(i).latitude.toString() != null && !mCLDB.get(i).latitude.toString().equals("")) {
                            Dlatitude = Double.parseDouble(mCLDB.get(i).latitude);
                        } else {
                            Dlatitude = 0.0;
                        }
                        if (mCLDB.get(i).longitude.toString() != null && !mCLDB.get(i).longitude.toString().equals("")) {
                            Dlongtitude = Double.parseDouble(mCLDB.get(i).longitude);
                        } else {
                            Dlongtitude = 0.0;
                        }
                        mCommercialLocation.add(new LocationInfo(Dlatitude, Dlongtitude));
                    }
                    // Markers are rebuilt and the first shop with a latitude fills the card before
                    // the bars slide back in.
                    initOverlay();
                    //获取最新的数据后更新商铺信息
                    mIsRequestData = false;
                    // The kept end state of the out animations is cleared before the in animations
                    // start.
                    mLlDetailsTitle.clearAnimation();
                    mRlCommercialControl.clearAnimation();
                    mLlDetailsTitle.startAnimation(mAnimBottomViewIn);
                    mRlCommercialControl.startAnimation(mAnimTopViewIn);
                    break;
                // 请求失败
                case SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_FAIL:
                case SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_ERROR:
                    // Rolls the page back to the last loaded one, e.g. page 3 to 4 on a failed
                    // next-page request returns to 3, then brings the bars back and shows a retry
                    // toast.
                    mIsRequestData = false;
                    cPage = mLoadedPage;
                    mCurrentPage = String.valueOf(cPage);
                    mLlDetailsTitle.clearAnimation();
                    mRlCommercialControl.clearAnimation();
                    mLlDetailsTitle.startAnimation(mAnimBottomViewIn);
                    mRlCommercialControl.startAnimation(mAnimTopViewIn);
                    Toast.makeText(getActivity(), "获取商铺地图列表失败，请重试！", Toast.LENGTH_LONG).show();
                    break;
                // Location tick from the walking-mode task or from leaving walking mode.
                case MSG_DO_UPDATE_SHOW_LOCATION:
                    refreshCurrentLocation();
                    LogX.e("实时定位", (int) (app.localLatitude * 1E6) + "and" + (int) (app.localLongitude * 1E6));
            }
        }
    };

    /**
     * Overlay for the own-position marker; it adds nothing to the library class.
     */
    public class locationOverlay extends MyLocationOverlay {
        public locationOverlay(MapView mapView) {
            super(mapView);
        }
    }

    @Override
    public void onPause() {
        // The map view gets the fragment's pause and resume calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        // After a return to this screen, the selected shop is centered and highlighted again once
        // a page has loaded; pop is created in initOverlay, which runs right after
        // mCommercialLocation is built.
        if (mCommercialLocation != null && mCurItem < mCommercialLocation.size()) {
            GeoPoint p = new GeoPoint(
                    (int) (mCommercialLocation.get(mCurItem).locationLatitude * 1E6),
                    (int) (mCommercialLocation.get(mCurItem).locationLongitude * 1E6));
            mMapController.animateTo(p);
            Bitmap b = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_map_overlay_selected);
            pop.showPopup(b, p, 0);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the map view, stops the orientation listener and the refresh task, and shuts
        // down the executor so its thread ends.
        mMapView.destroy();
        sm.unregisterListener(mSenListener);
        cancelOldTask();
        scheduExec.shutdown();
        super.onDestroy();
    }

    /**
     * The current page's marker overlay; replaced by initOverlay and removed by removeMapMarks.
     */
    private CommercialOverlay mCommercialOverlay = null;// 覆盖物
    /**
     * Copy of the current page's overlay items, filled by initOverlay.
     */
    private ArrayList<OverlayItem> mOverylayItems = null;// 点的集合
    /**
     * Popup that marks the selected shop; set by initOverlay.
     */
    private PopupOverlay pop = null;// 弹出泡泡图层，点击图标使用

    // 覆盖物经纬度位置信息类
    public class LocationInfo {
        /**
         * Decimal degrees as parsed from the response, with 0.0 for a missing value.
         */
        public double locationLatitude;
        public double locationLongitude;

        public LocationInfo(double latitude, double longitude) {
            locationLatitude = latitude;
            locationLongitude = longitude;
        }
    }

    /**
     * 请求地图的标识。
     */
    private boolean mIsRequestData = false;

    /**
     * Detail-fragment callback: removes the shop markers, hides and commits the detail fragment,
     * shows the card title again and clears mIsFragmentOpen.
     */
    @Override
    public void dealWithMapInerFragment() {
        removeMapMarks();
        mFragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // 设置Fragment动画
        mFragmentTransaction.setCustomAnimations(R.anim.slide_in_top,
                R.anim.slide_out_bottom);
        mFragmentTransaction.hide(mCommercialDetailFragment);
        mFragmentTransaction.commit();
        mLlDetailsTitle.setVisibility(View.VISIBLE);
        mIsFragmentOpen = false;
    }
    /**
     * A click passed up from the detail fragment opens the detail screen for the current shop.
     */
    @Override
    public void dealWithMapClick() {
        dealWithDetailClick();
    }

    /**
     * Removes only the shop markers; the own-position, route and popup overlays stay on the map.
     */
    private void removeMapMarks() {
        mMapView.getOverlays().remove(mCommercialOverlay);
        mMapView.refresh();
    }
    /**
     * Empty implementations of every search callback, so routePlanAndShow only has to override the
     * walking-route result.
     */
    private static class MKSearchListenerAdapter implements MKSearchListener {

        @Override
        public void onGetPoiResult(MKPoiResult result, int type, int error) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

        }

        @Override
        public void onGetAddrResult(MKAddrInfo result, int error) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult result, int error) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult result, int error) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int type, int error) {

        }

        @Override
        public void onGetShareUrlResult(MKShareUrlResult result, int type,
                                        int error) {

        }
    }
}
