package com.mivaro.mobile.sdk.dbcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Response cache in SQLite: one row per accessType and search parameters (joined with '\n'),
 * holding the response text and the time it was saved.
 */
public class BaseRequestCache implements IRequestCache {

	private static final String DB_NAME = "request_cache.db";
	private static final String TABLE = "request_cache";

	private SQLiteOpenHelper mHelper;

	/**
	 * Save time of the row last read by get(), per thread, since requests run on pool threads.
	 */
	private final ThreadLocal<Long> mHistoryTime = new ThreadLocal<Long>();

	@Override
	public void initialize(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER NOT NULL, key TEXT NOT NULL,"
						+ " data TEXT, time INTEGER, PRIMARY KEY (type, key))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static String key(String[] params) {
		return TextUtils.join("\n", params);
	}

	@Override
	public int put(int accessType, String data, String[] md5Key) {
		ContentValues values = new ContentValues();
		values.put("type", accessType);
		values.put("key", key(md5Key));
		values.put("data", data);
		values.put("time", System.currentTimeMillis());
		return (int) mHelper.getWritableDatabase().replace(TABLE, null, values);
	}

	@Override
	public String get(int accessType, String[] md5Key) {
		Cursor c = mHelper.getReadableDatabase().rawQuery(
				"SELECT data, time FROM " + TABLE + " WHERE type = ? AND key = ?",
				new String[] { String.valueOf(accessType), key(md5Key) });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			mHistoryTime.set(c.getLong(1));
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/**
	 * All rows of the type; md5Key is not used.
	 */
	@Override
	public List<String> getAll(int accessType, String[] md5Key) {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT data FROM " + TABLE + " WHERE type = ?",
				new String[] { String.valueOf(accessType) });
		List<String> list = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	@Override
	public void clearAllCache() {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	@Override
	public void maintain() {
	}

	@Override
	public void close() {
		mHelper.close();
	}

	/** The save time of the row get() read last, in seconds (the list adapter shows it as a date). */
	@Override
	public long getHistoryTime() {
		Long time = mHistoryTime.get();
		return time == null ? 0 : time / 1000;
	}
}
