/*
 * Shared constant strings for the app: two broadcast action names, a location key, the preferences
 * file name and its keys for the stored device identifier, logon account, password and the
 * auto-logon and remember flags.
 */
package com.mivaro.mobile.life.config;

public class Constants {
	public static final String EXIT_BROADCAST_ACTION = "android.intent.action.ACTIVITYEXIT";
	public static final String ACTION_PAGER_CHANGE = "android.intent.action.PAGER_CHANGE";

	public static final String LOCATION_CITY = "locationCity";

	/**
	 * Integer.MAX_VALUE stands in as the page total while the real count is unknown, so no int
	 * page number exceeds it.
	 */
	public static final int UNKNOW_TOTAL_PAGES = Integer.MAX_VALUE;

	public static final String PREFS_NAME = "ELifePreferences";

	public static final String PREFS_PHONE_IMEI = "imei";
	public static final String PREFS_LOGON_ACCOUNT = "logonAccount";
	public static final String PREFS_LOGON_PASSWORD = "logonPwd";
	public static final String PREFS_AUTO_LOGON = "isAutoLogon";
	public static final String PREFS_LOGON_REMEMBER = "isRemember";
}
