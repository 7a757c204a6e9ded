/*
 * Supplies IClock times: wall clock from System, while relative and uptime both return
 * elapsedRealtime, which keeps counting through deep sleep.
 */
package com.mivaro.mobile.sdk.configure;

import android.os.SystemClock;

public class AndroidClock implements IClock {

	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	@Override
	public long relativeTimeMillis() {
		return SystemClock.elapsedRealtime();
	}

	@Override
	public long uptimeMillis() {
		return SystemClock.elapsedRealtime();
	}

}
