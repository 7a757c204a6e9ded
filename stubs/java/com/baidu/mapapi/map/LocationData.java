// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.LocationData:
// the user's position shown by MyLocationOverlay (degrees, accuracy radius, heading).
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
