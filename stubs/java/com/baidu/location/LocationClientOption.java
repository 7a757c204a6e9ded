// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption:
// the settings of a LocationClient (GPS on/off, coordinate type, scan span in ms, address type).
// Kept only; the stand-in client gives the same fix whatever they are.
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps;
	private String mCoorType;
	private int mScanSpan;
	private String mAddrType;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}
}
