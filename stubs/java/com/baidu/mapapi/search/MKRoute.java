// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKRoute:
// one route of a route plan. Here always a straight line from the start point to the end point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint mStart;
	private final GeoPoint mEnd;

	MKRoute(GeoPoint start, GeoPoint end) {
		mStart = start;
		mEnd = end;
	}
}
