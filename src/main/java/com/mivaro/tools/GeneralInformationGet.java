package com.mivaro.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store for the statistics records, kept in SharedPreferences. Appended records are
 * separated by ';' (the fields inside a record use '|').
 */
public class GeneralInformationGet {

	private static final String PREFS_NAME = "statistics_info";
	private static final String SEPARATOR = ";";

	private final SharedPreferences mPrefs;

	public GeneralInformationGet(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public void saveInformation(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void saveInformationappend(String key, String value) {
		String old = loadInformation(key);
		saveInformation(key, old.length() == 0 ? value : old + SEPARATOR + value);
	}

	/**
	 * Never null: "" when the key is absent.
	 */
	public String loadInformation(String key) {
		return mPrefs.getString(key, "");
	}

	public void deletesaveddata(String key) {
		mPrefs.edit().remove(key).commit();
	}

	/**
	 * Deletes the records that sent held when it was read, keeping those appended since.
	 */
	public void deletesaveddata(String key, String sent) {
		String now = loadInformation(key);
		saveInformation(key, now.startsWith(sent) ? now.substring(sent.length()).replaceFirst("^" + SEPARATOR, "") : now);
	}
}
