// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager: the map engine.
// There is no engine here: init always succeeds and never calls the listener back.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final Context mContext;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** Keeps the listener and reports success; the key is not checked. */
	public boolean init(String strKey, MKGeneralListener listener) {
		mListener = listener;
		return true;
	}

	public void destroy() {
		mListener = null;
	}
}
