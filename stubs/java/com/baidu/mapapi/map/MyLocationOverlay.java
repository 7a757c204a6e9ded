// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationOverlay:
// the "you are here" layer. Keeps the last LocationData it was given; draws nothing.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private final MapView mMapView;
	private LocationData mData;
	private boolean mCompassEnabled;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
		mCompassEnabled = true;
	}
}
