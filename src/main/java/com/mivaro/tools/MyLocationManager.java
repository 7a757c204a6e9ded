package com.mivaro.tools;

import android.content.Context;
import android.os.Handler;

import com.mivaro.mobile.life.SuningLifeApplication;

/**
 * Reports the city to the handler as message what=1, obj=city (String, null when unknown). The
 * city comes from the application's own location result.
 */
public class MyLocationManager {

	private static final int MSG_CITY = 1;

	private final Handler mHandler;

	public MyLocationManager(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Posts the message; it is handled later on the handler's thread.
	 */
	public void startLocation() {
		mHandler.obtainMessage(MSG_CITY, SuningLifeApplication.getInstance().localCity).sendToTarget();
	}
}
