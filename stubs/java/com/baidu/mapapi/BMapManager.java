// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager: the map engine.
// There is no engine here: init always succeeds and never calls the listener back.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** Reports success; the key is not checked. */
	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
