package com.mivaro.mobile.life.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers for display.
 */
public class StringUtil {

	/**
	 * The date part "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm:ss" text, e.g. "2013-05-02 10:20:30"
	 * gives "2013-05-02". errText when dateTime is null or does not have that form.
	 */
	public static String cutOutDate(String dateTime, String errText) {
		if (dateTime == null) {
			return errText;
		}
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		in.setLenient(false);
		try {
			Date date = in.parse(dateTime.trim());
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		} catch (ParseException e) {
			return errText;
		}
	}

	/**
	 * Removes every white-space character (spaces, tabs, carriage returns, line feeds). Null
	 * gives "", since callers go on to call methods on the result.
	 */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s", "");
	}
}
