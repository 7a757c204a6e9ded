/*
 * Shows a Baidu map with the user's position and a set of merchant markers, with buttons for
 * paging, zooming, re-centering and returning to a list. onCreate runs a fixed order: bind views,
 * configure the map controller, add the my-location overlay centred on the application's stored
 * coordinates, wire the button listeners, then build the marker overlay. The paging buttons move
 * cPage and pass the stored query fields to CommercialMapDetailProcessor, and the next-page limit
 * comes from the processor's static numberFound. Re-centering runs an AsyncTask that asks the
 * application's location client for a fresh fix and pans the map once the application marks it
 * finished.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.logical.commercial.CommercialMapDetailProcessor;
import com.mivaro.mobile.life.ui.commercial.commercialmapdetails.CommercialMapDetailFragment;
import com.mivaro.mobile.life.ui.component.CompSearchActivity;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.Map;

/**
 * 优惠券map界面
 *
 */
public class CouponMapActivity extends CompSearchActivity implements OnClickListener {

	/** 程序上下文 */
	private SuningLifeApplication app;
	/** 传感器管理器 */
	SensorManager sm = null;
	/** 商家位置信息 */
	public ArrayList<CommercialMapDetailFragment.LocationInfo> mCommercialLocation;
	/** 我的位置显示区域 */
	locationOverlay myLocationOverlay = null;
	/** 百度地图显示区域 */
	private MapView mMapView = null;
	/** 地图显示contacner */
	private LinearLayout mLlMapContainer = null;
	/** 百度地图控制器 */
	private MapController mMapController = null;
	/**
	 * Snapshot of the items held by mCommercialOverlay, taken in initOverlay after every marker
	 * has been added.
	 */
	private ArrayList<OverlayItem> mOverylayItems = null;
	/** 气泡弹出控制器 */
	private PopupOverlay pop = null;
	/** 描绘商家位置覆盖物 */
	private CommercialOverlay mCommercialOverlay = null;
	/** 点击地图触摸区域 */
	private View mViewMapViewHider;
	/** 地图上上一页按钮 */
	private Button mPrepage;
	/** 地图上下一页按钮 */
	private Button mNextpage;
	/** 地图上返回按钮 */
	private Button mBtnBackToList;
	/** 地图上显示详细View */
	private LinearLayout mLlShowDetails;
	/** 地图详细 */
	private LinearLayout mLlDetailsTitle;
	/** 地图缩放按钮 */
	private Button mBtnZoomMax, mBtnZoomMin;
	/** 地图定位按钮 */
	private Button mBtnLocationSelf;
	/** Acticity上下文 */
	private Context context;
	/** 商圈等级显示星级图 */
	private RatingBar mCommercialLevel;
	/** 初始外接布局 */
	private View mContentView;

	/** 城市ID */
	private String cityId;
	/** 纬度 */
	private String latitude;
	/** 经度 */
	private String longtitude;
	/** 查找范围 */
	private String radius;
	/** 排序类别ID */
	private String sortType;
	/** 每页显示的条目数 */
	private String mPageSize;
	/** 计算的总页数 */
	private double mTotalPage;
	/** 获取的总数据数 */
	private int mTotalSize;
	/** 获取的当前页数 */
	private String mCurrentPage;
	/** 当前页 */
	private int cPage;
	/**
	 * Query filters that the paging buttons forward unchanged to sendRequest, together with the
	 * city, coordinates, radius, sort and page size.
	 */
	private String keyword;
	private String areaId;
	private String bizDistrictId;
	private String catagoryId;
	private Bundle bundle;

	RouteOverlay mRouteOverlay;

	/** 商圈地图详情请求处理器 */
	private CommercialMapDetailProcessor mCommercialMapDetailProcessor;

	/**
	 * The order matters: initComponent binds the views that the later steps use, and initBaiduMap
	 * sets mMapController, which addLocationOverlay needs for setCenter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_details_map);
		app = (SuningLifeApplication) getApplication();
		context = this;
		// Every view lookup in initComponent goes through this root content view instead of the
		// activity.
		mContentView = findViewById(android.R.id.content);
		initComponent();
		initBaiduMap();
		addLocationOverlay();
		setClickListener();
		initOverlay();
	}

	public void dealWithMapClick() {
		dealWithMapClick();
	}

	private void initComponent() {
		mLlMapContainer = (LinearLayout) mContentView
				.findViewById(R.id.llMapContainer);

		mMapView = (MapView) mContentView.findViewById(R.id.bmapCommercialDetails);
		mViewMapViewHider = mContentView.findViewById(R.id.mapViewHider);
		mPrepage = (Button) mContentView
				.findViewById(R.id.btnMapPrePage);
		mNextpage = (Button) mContentView
				.findViewById(R.id.btnMapForwardPage);
		mBtnBackToList = (Button) mContentView
				.findViewById(R.id.btnBackToList);
		mLlShowDetails = (LinearLayout) mContentView
				.findViewById(R.id.llShowDetails);
		mLlDetailsTitle = (LinearLayout) mContentView
				.findViewById(R.id.llCommercialDetailsTitle);
		mBtnZoomMax = (Button) mContentView
				.findViewById(R.id.btnMapZoomMax);
		mBtnZoomMin = (Button) mContentView
				.findViewById(R.id.btnMapZoomMin);
		mBtnLocationSelf = (Button) mContentView
				.findViewById(R.id.btnLocationSelf);
		mCommercialLevel = (RatingBar) mContentView
				.findViewById(R.id.rbCommercialLevel);
		mCommercialLevel.setProgress(9);
	}

	/**
	 * Creates the application's map engine manager only when it does not exist yet, then
	 * configures the shared controller: taps are enabled, zoom is set to level 14, and the
	 * built-in zoom controls, overlook gestures and double-tap zoom are turned off, so the zoom
	 * buttons here drive zoomIn and zoomOut.
	 */
	private void initBaiduMap() {
		if (app.mBMapManager == null) {
			app.initMapEngineManager(app.getApplicationContext());
		}
		mMapController = mMapView
				.getController();
		// 支持点击事件
		mMapController.enableClick(true);
		// 设置地图缩放级别
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(false);
		mMapController.setOverlookingGesturesEnabled(false);
		// 关闭双击放大地图
		mMapView.setDoubleClickZooming(false);
	}

	/**
	 * The overlay and the initial map centre both come from app.localLatitude and
	 * app.localLongitude as they stand when the screen opens, with no new location request.
	 */
	private void addLocationOverlay() {
		myLocationOverlay = new locationOverlay(mMapView);
		LocationData locData = new LocationData();
		locData.latitude = app.localLatitude;
		locData.longitude = app.localLongitude;
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		// 刷新地图
		mMapView.refresh();
		// GeoPoint takes integer microdegrees, so each degree value is scaled by 1e6 and
		// truncated, for example 31.2345678 becomes 31234567.
		GeoPoint centerPoint = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		mMapController.setCenter(centerPoint);// 设置地图中心点
	}

	/**
	 * Builds one OverlayItem for each location entry at indexes 0 to 11 and converts degrees to
	 * microdegrees the same way as addLocationOverlay. Items are added in index order, so overlay
	 * index i matches location i, and CommercialOverlay.onTap(int) relies on that through
	 * getItem(i).
	 */
	private void initOverlay() {
		mCommercialLocation = new ArrayList<CommercialMapDetailFragment.LocationInfo>();
		mCommercialOverlay = new CommercialOverlay(getResources().getDrawable(R.drawable.icon_map_mark01), mMapView);
		GeoPoint point1 = new GeoPoint((int) ((mCommercialLocation.get(0)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(0)).locationLongitude * 1E6));
		OverlayItem item1 = new OverlayItem(point1, "覆盖物1", "");
		item1.setMarker(getResources().getDrawable(R.drawable.icon_map_mark01));
		GeoPoint point2 = new GeoPoint((int) ((mCommercialLocation.get(1)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(1)).locationLongitude * 1E6));
		OverlayItem item2 = new OverlayItem(point2, "覆盖物2", "");
		item2.setMarker(getResources().getDrawable(R.drawable.icon_map_mark02));
		GeoPoint point3 = new GeoPoint((int) ((mCommercialLocation.get(2)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(2)).locationLongitude * 1E6));
		OverlayItem item3 = new OverlayItem(point3, "覆盖物3", "");
		item3.setMarker(getResources().getDrawable(R.drawable.icon_map_mark03));
		GeoPoint point4 = new GeoPoint((int) ((mCommercialLocation.get(3)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(3)).locationLongitude * 1E6));
		OverlayItem item4 = new OverlayItem(point4, "覆盖物4", "");
		item4.setMarker(getResources().getDrawable(R.drawable.icon_map_mark04));
		GeoPoint point5 = new GeoPoint((int) ((mCommercialLocation.get(4)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(4)).locationLongitude * 1E6));
		OverlayItem item5 = new OverlayItem(point5, "覆盖物5", "");
		item5.setMarker(getResources().getDrawable(R.drawable.icon_map_mark05));
		GeoPoint point6 = new GeoPoint((int) ((mCommercialLocation.get(5)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(5)).locationLongitude * 1E6));
		OverlayItem item6 = new OverlayItem(point6, "覆盖物6", "");
		item6.setMarker(getResources().getDrawable(R.drawable.icon_map_mark06));
		GeoPoint point7 = new GeoPoint((int) ((mCommercialLocation.get(6)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(6)).locationLongitude * 1E6));
		OverlayItem item7 = new OverlayItem(point7, "覆盖物7", "");
		item7.setMarker(getResources().getDrawable(R.drawable.icon_map_mark07));
		GeoPoint point8 = new GeoPoint((int) ((mCommercialLocation.get(7)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(7)).locationLongitude * 1E6));
		OverlayItem item8 = new OverlayItem(point8, "覆盖物8", "");
		item8.setMarker(getResources().getDrawable(R.drawable.icon_map_mark08));
		GeoPoint point9 = new GeoPoint((int) ((mCommercialLocation.get(8)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(8)).locationLongitude * 1E6));
		OverlayItem item9 = new OverlayItem(point9, "覆盖物9", "");
		item9.setMarker(getResources().getDrawable(R.drawable.icon_map_mark09));
		GeoPoint point10 = new GeoPoint((int) ((mCommercialLocation.get(9)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(9)).locationLongitude * 1E6));
		OverlayItem item10 = new OverlayItem(point10, "覆盖物10", "");
		item10.setMarker(getResources().getDrawable(R.drawable.icon_map_mark10));
		GeoPoint point11 = new GeoPoint((int) ((mCommercialLocation.get(10)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(10)).locationLongitude * 1E6));
		OverlayItem item11 = new OverlayItem(point11, "覆盖物11", "");
		item10.setMarker(getResources().getDrawable(R.drawable.icon_map_mark10));
		GeoPoint point12 = new GeoPoint((int) ((mCommercialLocation.get(11)).locationLatitude * 1E6), (int) ((mCommercialLocation.get(11)).locationLongitude * 1E6));
		OverlayItem item12 = new OverlayItem(point12, "覆盖物12", "");
		item10.setMarker(getResources().getDrawable(R.drawable.icon_map_mark10));
		mCommercialOverlay.addItem(item1);
		mCommercialOverlay.addItem(item2);
		mCommercialOverlay.addItem(item3);
		mCommercialOverlay.addItem(item4);
		mCommercialOverlay.addItem(item5);
		mCommercialOverlay.addItem(item6);
		mCommercialOverlay.addItem(item7);
		mCommercialOverlay.addItem(item8);
		mCommercialOverlay.addItem(item9);
		mCommercialOverlay.addItem(item10);
		mCommercialOverlay.addItem(item11);
		mCommercialOverlay.addItem(item12);
		// Copied only after all twelve addItem calls, so the list holds the full marker set in the
		// same order as the overlay.
		mOverylayItems = new ArrayList<OverlayItem>();
		mOverylayItems.addAll(mCommercialOverlay.getAllItem());
		mMapView.getOverlays().add(mCommercialOverlay);
		mMapView.refresh();
		// Taps on the popup bubble itself do nothing. The bubble is shown only from
		// CommercialOverlay.onTap(int).
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	private void setClickListener() {
		mPrepage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The marker overlay is taken off the map before the page check, whether or not a
				// new page is then requested.
				mMapView.getOverlays().remove(mCommercialOverlay);
				// cPage is an int field that starts at 0, so going back needs a page above 1. For
				// example, cPage 3 becomes 2 and page "2" is requested.
				if (cPage > 1){
					cPage -= 1;
					mCurrentPage = String.valueOf(cPage);
					mCommercialMapDetailProcessor.sendRequest(cityId, latitude, longtitude, radius,mCurrentPage, sortType, mPageSize, keyword, areaId, bizDistrictId, catagoryId);
				}
				else {
					Toast.makeText(context, "已经是最前页了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mNextpage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getOverlays().remove(mCommercialOverlay);
				// The total page count is recomputed on every tap from the processor's static
				// count. For example, numberFound 25 with page size "10" gives ceil(2.5) = 3, so
				// cPage 3 is the last page.
				mTotalSize = CommercialMapDetailProcessor.numberFound;
				mTotalPage = Math.ceil((double) mTotalSize / Integer.valueOf(mPageSize));
				// Compares the int page with the double total. With 3 total pages, cPage 2 may
				// advance to 3, but cPage 3 shows the last-page toast.
				if (cPage < mTotalPage) {
					cPage += 1;
					mCurrentPage = String.valueOf(cPage);
					mCommercialMapDetailProcessor.sendRequest(cityId, latitude, longtitude, radius,mCurrentPage, sortType, mPageSize, keyword, areaId, bizDistrictId, catagoryId);
				} else {
					Toast.makeText(context, "已经是最后页了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtnBackToList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapView.getOverlays().remove(mCommercialOverlay);
				// Opens the coupon list as a new activity without finishing this one.
				Intent intent = new Intent(CouponMapActivity.this, CouponListActivity.class);
				startActivity(intent);
			}
		});

		mBtnZoomMax.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap changes the zoom by one level through the shared controller.
				mMapController.zoomIn();
			}
		});

		mBtnZoomMin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMapController.zoomOut();
			}
		});

		mBtnLocationSelf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forceLocateAndCenter();
			}
		});
	}

	private void forceLocateAndCenter() {
		LocationTask lt = new LocationTask();
		lt.execute("我在定位");
	}

	/**
	 * doInBackground runs on a worker thread and blocks until the application reports the
	 * relocation as finished. onPostExecute then runs on the UI thread and pans the map to the
	 * updated coordinates.
	 */
	class LocationTask extends AsyncTask<String, Integer, String> {

		public LocationTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			// The scan span is set to 1000 ms and isReLocationEnd is cleared before
			// requestLocation, so the loop below waits for this new request. If the client is null
			// or not started, only a log line is written and the flag keeps its earlier value.
			if (app.mLocationClient != null && app.mLocationClient.isStarted()) {
				app.mLocationClient.getLocOption().setScanSpan(1000);
				app.isReLocationEnd = false;
				app.mLocationClient.requestLocation();
			} else {
				LogX.d("LocSDK3", "locClient is null or not started");
			}
			// 等待重新定位结束
			while (true) {
				if (app.isReLocationEnd) {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			GeoPoint centerPoint = new GeoPoint((int) (app.localLatitude * 1e6),
							(int) (app.localLongitude * 1e6));
			mMapController.animateTo(centerPoint);
		}
	}

	/**
	 * onTap(GeoPoint) returns false, so taps on empty map areas are not consumed. onTap(int) pans
	 * to the tapped marker, decodes the selected-marker bitmap on every tap and shows it as the
	 * popup at the marker's point with a vertical offset of 0.
	 */
	private final class CommercialOverlay extends ItemizedOverlay {

		public CommercialOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			return false;
		}

		@Override
		protected boolean onTap(int i) {
			OverlayItem item = getItem(i);
			mMapController.animateTo(item.getPoint());
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_overlay_selected);
			pop.showPopup(b, item.getPoint(), 0);
			return true;
		}
	}

	/**
	 * Adds nothing to MyLocationOverlay. It exists only as the type of myLocationOverlay.
	 */
	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}
	}

	/**
	 * The MapView gets its pause, resume and destroy calls before the superclass does, so the map
	 * follows the activity lifecycle.
	 */
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * The search hooks required by CompSearchActivity are left empty or return null on this map
	 * screen.
	 */
	@Override
	public void sendKeyWordSearchRequest(String mSearchKey, ListView listView) {
		
	}

	@Override
	public Map<String, Object> getTabData() {
		return null;
	}

	@Override
	public String getInputHint() {
		return null;
	}

	@Override
	public void sendSearchRequest(String... params) {
		
	}

	@Override
	public String getHistorySPKeyName() {
		return null;
	}

	/**
	 * The buttons use their own anonymous listeners, so this activity-level click handler receives
	 * no clicks from them and does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void listViewItemClickEvent(AdapterView<?> parent, View view,
									   int position, long id) {
	}

}
