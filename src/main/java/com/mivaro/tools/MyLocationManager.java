package com.mivaro.tools;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Locates the device once and reports its city to the handler as message what=1, obj=city
 * (String, null when unknown).
 */
public class MyLocationManager implements BDLocationListener {

	private static final int MSG_CITY = 1;

	private final Handler mHandler;
	private final LocationClient mLocationClient;

	public MyLocationManager(Context context, Handler handler) {
		mHandler = handler;
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(this);
	}

	/**
	 * Asks for a fix; the message is posted when it arrives, and handled on the handler's thread.
	 */
	public void startLocation() {
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mLocationClient.stop();
		mHandler.obtainMessage(MSG_CITY, location == null ? null : location.getCity()).sendToTarget();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
