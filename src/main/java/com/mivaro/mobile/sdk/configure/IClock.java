package com.mivaro.mobile.sdk.configure;

/**
 * Interface to access clock and timer related services in a device independent
 * manner.
 */
public interface IClock {

	/**
	 * Invalid time
	 */
	public static final long INVALID_TIME = 0x8000000000000000L;

	/**
	 * Return the wall clock time in millisecond
	 */
	public long currentTimeMillis();

	/**
	 * Returns the relative time in millisecond that can be used to calculate
	 * duration between two endpoints.
	 */
	public long relativeTimeMillis();

	/**
	 * Returns the system up-time
	 * 
	 */
	public long uptimeMillis();

}
