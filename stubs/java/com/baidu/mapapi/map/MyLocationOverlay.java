// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MyLocationOverlay:
// the "you are here" layer. Draws nothing, so the position and compass it is given are ignored.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}
}
