// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient: asks for location fixes.
// There is no positioning: the fix comes from the system properties location.city,
// location.address, location.latitude and location.longitude (defaults: 南京市,
// 江苏省南京市玄武区中山路1号, 32.04, 118.78). Each requestLocation() made while the client is
// started returns at once; shortly after, a new thread hands the fix to every registered
// listener, if the client is still started then.
package com.baidu.location;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	/** requestLocation(): the request was taken. */
	private static final int REQUEST_OK = 0;
	/** requestLocation(): the client is not started. */
	private static final int REQUEST_NOT_STARTED = 1;
	/** Pause before a fix is delivered, so the caller has finished its own bookkeeping. */
	private static final long DELIVERY_DELAY_MS = 100;

	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public int requestLocation() {
		if (!mStarted) {
			return REQUEST_NOT_STARTED;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(DELIVERY_DELAY_MS);
				} catch (InterruptedException e) {
					return;
				}
				if (!mStarted) {
					return;
				}
				// Listeners may show a Toast, which needs a Looper on the calling thread.
				Looper.prepare();
				BDLocation location = currentFix();
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		}, "LocationClient-fix").start();
		return REQUEST_OK;
	}

	private static BDLocation currentFix() {
		return new BDLocation(System.getProperty("location.city", "南京市"),
				System.getProperty("location.address", "江苏省南京市玄武区中山路1号"),
				Double.parseDouble(System.getProperty("location.latitude", "32.04")),
				Double.parseDouble(System.getProperty("location.longitude", "118.78")),
				0f, 0f);
	}
}
