/*
 * Base for platform settings reached through a static instance, which getInstance returns as null
 * until something assigns it. Records the wall-clock time at construction and leaves density,
 * properties, storage and connections to subclasses.
 */
package com.mivaro.mobile.sdk.configure;

import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;
import com.mivaro.mobile.sdk.persistent.IPersistentStore;

public abstract class Config {

	protected static Config instance;

	private IClock clock = new AndroidClock();

	private final long applicationStartTime = clock.currentTimeMillis();

	public static Config getInstance() {
		return instance;
	}

	public final long getApplicationStartTime() {
		return applicationStartTime;
	}

	/**
	 * the density scale factor for the screen
	 */
	public double getScreenDensityScale() {
		// e.g. 320 pixels per inch gives 2.0.
		return getPixelsPerInch() / 160.0;
	}

	public abstract int getPixelsPerInch();

	public abstract String getAppProperty(String propertyName);

	public abstract IPersistentStore getPersistentStore();

	public abstract IHttpConnectionFactory getConnectionFactory();

}
