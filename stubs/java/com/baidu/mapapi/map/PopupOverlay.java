// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PopupOverlay:
// the bubble shown over a marker. Draws nothing, so a bubble is never shown or tapped.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}
}
