// Stand-in for the Baidu map SDK class com.baidu.mapapi.search.MKWalkingRouteResult:
// the answer to MKSearch.walkingSearch: the start node and the found plans.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {

	private final MKPlanNode mStart;
	private final List<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		mStart = start;
		mPlans.add(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}

	public MKPlanNode getStart() {
		return mStart;
	}
}
