// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayItem:
// one marker of an ItemizedOverlay at its position. Nothing is drawn, so its title, snippet and
// own marker image are ignored.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
	}
}
