package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu route SDK's listener.
 */
public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
