// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKSearch: map searches.
// No route service is asked: a walking search answers one plan of one route from the start
// node, delivered later on the main thread, as the SDK does.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** Returns 0 (search sent); the result reaches the listener's onGetWalkingRouteResult with error 0. */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKSearchListener listener = mListener;
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start, new MKRoutePlan(new MKRoute()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}
}
