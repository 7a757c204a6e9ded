// Stand-in for the Baidu map SDK interface com.baidu.mapapi.MKGeneralListener:
// the map engine's callbacks for network and key-permission problems.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
