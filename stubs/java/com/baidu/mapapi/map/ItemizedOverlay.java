// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.ItemizedOverlay:
// a layer of markers. Keeps its items in order; a marker tap is the call onTap(index),
// which subclasses override (there is no touch handling here, so a caller or test calls it).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final ArrayList<T> mItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public T getItem(int index) {
		return mItems.get(index);
	}

	/** The items themselves, in the order they were added. */
	public ArrayList<T> getAllItem() {
		return mItems;
	}

	/** Called when the marker at index is tapped; true if the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called for a tap on the map at pt; true if the tap was handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
