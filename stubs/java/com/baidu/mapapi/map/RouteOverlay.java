// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.RouteOverlay:
// the layer showing a searched route. Draws nothing, so the route it is given is ignored.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
