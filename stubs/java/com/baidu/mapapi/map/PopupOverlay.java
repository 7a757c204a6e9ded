// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.PopupOverlay:
// the bubble shown over a marker. Keeps the last bubble shown (image, position, y offset); draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mMapView;
	private final PopupClickListener mListener;
	private Bitmap mBitmap;
	private GeoPoint mPoint;
	private int mYOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mBitmap = bitmap;
		mPoint = point;
		mYOffset = yOffset;
		mMapView.refresh();
	}
}
