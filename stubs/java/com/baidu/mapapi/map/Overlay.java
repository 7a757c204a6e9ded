// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.Overlay:
// the common type of the layers kept in MapView.getOverlays(). Draws nothing.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
