// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKDrivingRouteResult: a driving route search result.
// Only named as a parameter type of MKSearchListener; this stand-in never produces one.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
