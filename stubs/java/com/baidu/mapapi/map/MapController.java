// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapController:
// the MapView's controller. Keeps the centre, zoom and overlooking; moves are immediate (no
// animation) and only ask the view to redraw. Rotation, clicks and gestures are ignored.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private final MapView mMapView;
	GeoPoint mCenter;
	float mZoom = 12;
	int mOverlooking;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mMapView.refresh();
	}

	public void zoomIn() {
		setZoom(mZoom + 1);
	}

	public void zoomOut() {
		setZoom(mZoom - 1);
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
		mMapView.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setRotation(int rotation) {
	}

	public void setOverlooking(int overlooking) {
		mOverlooking = overlooking;
		mMapView.refresh();
	}

	public void setOverlookingGesturesEnabled(boolean enable) {
	}

	public void setRotationGesturesEnabled(boolean enable) {
	}

	public void setScrollGesturesEnabled(boolean enable) {
	}

	public void setZoomGesturesEnabled(boolean enable) {
	}
}
