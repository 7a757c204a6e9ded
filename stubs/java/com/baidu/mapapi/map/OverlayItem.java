// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.OverlayItem:
// one marker of an ItemizedOverlay (position, title, snippet, optional own marker image).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
