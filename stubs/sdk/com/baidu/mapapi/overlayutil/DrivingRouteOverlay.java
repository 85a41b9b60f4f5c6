package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * Stand-in for the Baidu map SDK's driving route overlay: the route as a blue line with start and
 * end markers.
 */
public class DrivingRouteOverlay extends RouteOverlay {

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xAA3A6FD8);
	}

	public void setData(DrivingRouteLine route) {
		setRoute(route);
	}
}
