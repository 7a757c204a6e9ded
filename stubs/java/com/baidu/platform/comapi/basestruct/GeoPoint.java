// Stand-in for the Baidu map SDK class com.baidu.platform.comapi.basestruct.GeoPoint:
// a map position held as latitude and longitude in micro-degrees (degrees x 1E6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
