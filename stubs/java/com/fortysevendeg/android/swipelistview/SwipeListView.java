// Stand-in for the SwipeListView library class com.fortysevendeg.android.swipelistview.SwipeListView:
// a ListView whose rows can be swiped open. Here rows never swipe, so it is a plain ListView.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called by adapters for each row view they hand out, so a reused view does not keep an
	 * earlier row's opened state. No row is ever opened here, so there is nothing to reset.
	 */
	public void recycle(View convertView, int position) {
	}
}
