// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapView: the map widget.
// No map is rendered: it is a plain FrameLayout with a flat background that keeps its
// overlays list and its controller (centre, zoom, ...), and redraws on refresh().
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final String KEY_ZOOM = "mapview_zoom";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
	}

	public MapController getController() {
		return mController;
	}

	/** The layers of the map, in drawing order; callers add and remove them directly. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Ignored: there are no zoom controls or touch gestures here. */
	public void setBuiltInZoomControls(boolean show) {
	}

	public void setDoubleClickZooming(boolean enable) {
	}

	public float getZoomLevel() {
		return mController.mZoom;
	}

	public int getMapOverlooking() {
		return mController.mOverlooking;
	}

	/** Asks for a redraw after overlays or their data changed; safe from any thread. */
	public void refresh() {
		postInvalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	/** Keeps the zoom across a re-creation; the callers set the centre again themselves. */
	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(KEY_ZOOM, mController.mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(KEY_ZOOM)) {
			mController.setZoom(savedInstanceState.getFloat(KEY_ZOOM));
		}
	}
}
