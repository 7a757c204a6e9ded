// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation: one location fix
// (city, full address, bd09ll degrees, accuracy radius in metres, heading).
package com.baidu.location;

public class BDLocation {

	private final String mCity;
	private final String mAddrStr;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final float mDerect;

	BDLocation(String city, String addrStr, double latitude, double longitude, float radius, float derect) {
		mCity = city;
		mAddrStr = addrStr;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDerect = derect;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDerect() {
		return mDerect;
	}
}
