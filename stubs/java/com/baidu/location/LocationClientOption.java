// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption:
// the settings of a LocationClient (GPS on/off, coordinate type, scan span in ms, address type).
// They are ignored: the stand-in client gives the same fix whatever they are.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}
}
