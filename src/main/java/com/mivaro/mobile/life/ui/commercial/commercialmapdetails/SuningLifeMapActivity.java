/*
 * Shows a Baidu map screen with a title and a back action, and configures zoom and gestures. When
 * the intent carries latitude and longitude strings, it adds one marker there and centers the map
 * on it. The map manager lives on the application singleton, is created and initialized only when
 * still null, and is reused after that. MapView's resume, pause and destroy are forwarded from the
 * matching activity lifecycle methods.
 */
package com.mivaro.mobile.life.ui.commercial.commercialmapdetails;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;

/***
 * 百度地图定位
 */
public class SuningLifeMapActivity extends SuningLifeActivity {
    private MapView mMapView;
    private MapController mMapController = null;
    private CommercialOverlay mCommercialOverlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suning_life_map);
        setSubPageTitle("商铺地图");
        backToLastPage(this);
        initBaiduMap();

    }

    @Override
    protected void onResume() {
        // The map view is resumed, paused and destroyed before the matching super call in each
        // lifecycle method.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.destroy();
        super.onDestroy();
    }

    private void initBaiduMap() {
        SuningLifeApplication app = SuningLifeApplication.getInstance();
        // Only the first map screen creates and initializes the shared BMapManager; later screens
        // find it already set.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
                    new SuningLifeApplication.BaiduMapGeneralListener());
        }
        //获取地图控件
        mMapView = (MapView) findViewById(R.id.bmap);
        //获取地图控制器
        mMapController = mMapView.getController();
        //响应点击事件
        mMapController.enableClick(true);
        //设置地图缩放级别
        mMapController.setZoom(16);
        //隐藏内置的缩放控件
        mMapView.setBuiltInZoomControls(false);
        //禁止俯仰变化
        mMapController.setOverlookingGesturesEnabled(false);
        //禁止双击放大
        mMapView.setDoubleClickZooming(false);

        // Both extras must be present and non-empty, or the map keeps its default center with no
        // marker. Text that is not a number makes Double.parseDouble throw NumberFormatException.
        if (getIntent().getStringExtra("locationLatitude")!=null && !getIntent().getStringExtra("locationLatitude").equals("") && getIntent().getStringExtra("locationLongitude") != null&&!getIntent().getStringExtra("locationLongitude").equals("")){
            // GeoPoint takes whole microdegrees, so each degree value is multiplied by 1e6 and
            // truncated by the int cast. For example, 31.2345678 becomes 31234567.
            GeoPoint point = new GeoPoint(
                    (int) (Double.parseDouble(getIntent().getStringExtra("locationLatitude")) * 1e6),
                    (int) (Double.parseDouble(getIntent().getStringExtra("locationLongitude")) * 1e6));
            OverlayItem item = new OverlayItem(point, "商户信息", "");
            item.setMarker(getResources().getDrawable(R.drawable.icon_map_overlay_selected));
            // The overlay's default marker is the same icon already set on the item.
            mCommercialOverlay = new CommercialOverlay(getResources()
					.getDrawable(R.drawable.icon_map_overlay_selected), mMapView);
			mCommercialOverlay.addItem(item);
			mMapView.getOverlays().add(mCommercialOverlay);
			// The refresh redraws the map so the newly added overlay appears.
			mMapView.refresh();
            mMapController.setCenter(point);
        }


    }

    /**
     * 覆盖物对象
     */
    class CommercialOverlay extends ItemizedOverlay {

        public CommercialOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return false;
        }

        @Override
        protected boolean onTap(int index) {
            return false;
        }
    }
}
