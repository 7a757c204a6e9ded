// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.RouteOverlay:
// the layer showing a searched route. Keeps the route it was given; draws nothing.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private final Activity mActivity;
	private final MapView mMapView;
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mActivity = activity;
		mMapView = mapView;
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}
}
