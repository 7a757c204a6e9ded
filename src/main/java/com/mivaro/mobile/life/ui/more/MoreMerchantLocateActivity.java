/*
 * Shows a map with the device position and returns the last fixed coordinates to the add-merchant
 * screen. initView starts a location client that keeps delivering fixes to MyLocationListenner.
 * The listener updates the position overlay, pans the map on the first fix or after a
 * locate-button request, and stores latitude and longtitude as strings. The confirm button returns
 * these strings with LOCATE_RETURN_RESULTCODE, and they are null before any fix. The activity's
 * pause, resume, save, restore and destroy callbacks are forwarded to the map view.
 */
package com.mivaro.mobile.life.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;

/**
 * 商铺定位界面
 * 
 */
public class MoreMerchantLocateActivity extends SuningLifeActivity implements View.OnClickListener {

    /** 百度MapView，地图View的控制器 */
    private MapView mMapView;
    private MapController mMapController = null;
    /** 定位相关 */
    LocationClient mLocClient;
    LocationData locData = null;
    /**
     * Created at field initialization, so it already exists when initView registers it with the
     * client.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    // 定位图层
    private MyLocationOverlay myLocationOverlay = null;
    /**
     * Set by requestLocClick and cleared once the next fix has moved the map.
     */
    boolean isRequest = false;// 是否手动触发请求定位
    // 首次定位
    boolean isFirstLoc = true;
    /** 返回和确认按钮 */
    private Button btnBack;
    private Button btnRightHook;
    /** 定位按钮 */
    private Button locateBtn;
    // 商店定位经纬度(用字符串保存)
    private String mLatitude;
    /**
     * Null until the first fix arrives, then overwritten on every fix.
     */
    private String mLongtitude;

    /**
     * 创建之后调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_locatemerchant);
        setSubPageTitle(R.string.more_locatemerchant_title);

        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnRightHook = (Button) findViewById(R.id.btn_filter_right_hook);
        btnRightHook.setVisibility(View.VISIBLE);
        locateBtn = (Button) findViewById(R.id.locateBtn);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapController = mMapView.getController();
        // 初始化地图
        float zoom = (float) 14.0;
        mMapView.getController().setZoom(zoom);
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        locData = new LocationData();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 5000 ms scan span makes the client repeat fixes, so the stored coordinates follow the
        // latest one.
        option.setScanSpan(5000);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
        // 定位图层初始化
        myLocationOverlay = new MyLocationOverlay(mMapView);
        // The overlay is given locData, which the listener fills on each fix and then sets again
        // before refreshing.
        myLocationOverlay.setData(locData);
        mMapView.getOverlays().add(myLocationOverlay);
        myLocationOverlay.enableCompass();
        mMapView.refresh();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        locateBtn.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnRightHook.setOnClickListener(this);
    }

    /**
     * 手动触发一次定位请求
     */
    public void requestLocClick() {
        // The flag is set before the request so that the fix it triggers pans the map even after
        // the first fix.
        isRequest = true;
        mLocClient.requestLocation();
        Toast.makeText(MoreMerchantLocateActivity.this, "正在定位……", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 退出时销毁地图
        mMapView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 定位
        case R.id.locateBtn:
            requestLocClick();
            break;
        // 返回
        case R.id.btn_back:
            this.finish();
            break;
        // 确认
        case R.id.btn_filter_right_hook:
            // Returns the latest fix as strings, or nulls if none has arrived; the add-merchant
            // screen turns nulls into empty strings.
            returnWithResult(mLatitude, mLongtitude);
            break;
        }
    }

    /**
     * 带结果返回
     */
    private void returnWithResult(String latitude, String longtitude) {
        Intent data = new Intent();
        data.putExtra("latitude", latitude);
        data.putExtra("longtitude", longtitude);
        setResult(MoreAddMerchantActivity.LOCATE_RETURN_RESULTCODE, data);
        this.finish();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and leaves the stored coordinates unchanged.
            if (location == null)
                return;
            // When the map pans, these degrees become integer microdegrees for GeoPoint, so 31.2
            // becomes 31200000.
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            // 如果不显示定位精度圈，将accuracy赋值为0即可
            locData.accuracy = location.getRadius();
            locData.direction = location.getDerect();
            // 更新定位数据
            myLocationOverlay.setData(locData);
            // 更新图层数据执行刷新后生效
            mMapView.refresh();
            // 是手动触发请求或首次定位时，移动到定位点
            if (isRequest || isFirstLoc) {
                // 移动地图到定位点
                mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
                        (int) (locData.longitude * 1e6)));
                isRequest = false;
            }
            // 首次定位完成
            isFirstLoc = false;
            // 保存经纬度
            mLatitude = String.valueOf(location.getLatitude());
            // Stored as String.valueOf of the raw doubles, for example "31.2", which the
            // add-merchant form joins with a comma.
            mLongtitude = String.valueOf(location.getLongitude());
            // This toast shows on every fix, including the repeated ones from the scan span.
            Toast.makeText(MoreMerchantLocateActivity.this, "纬度 + 经度：" + mLatitude + " " + mLongtitude,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }
}
