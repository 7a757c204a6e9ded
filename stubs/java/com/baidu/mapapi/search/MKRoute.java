// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKRoute:
// one route of a route plan. It holds no steps: nothing here draws or lists them.
package com.baidu.mapapi.search;

public class MKRoute {

	MKRoute() {
	}
}
