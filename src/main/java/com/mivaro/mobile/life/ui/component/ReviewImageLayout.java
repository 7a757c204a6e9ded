package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A plain row of the pictures of one review or comment. Unlike a list it does not scroll or
 * recycle: setAdapter adds one child per adapter item.
 */
public class ReviewImageLayout extends LinearLayout {

	public ReviewImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the children with the adapter's views. Rows in a list reuse this layout, so the
	 * old pictures are removed first.
	 */
	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
