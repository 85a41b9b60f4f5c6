package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * Stand-in for the Baidu map SDK's walking route overlay: the route as a green line with start and
 * end markers.
 */
public class WalkingRouteOverlay extends RouteOverlay {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap, 0xAA2E9E4F);
	}

	public void setData(WalkingRouteLine route) {
		setRoute(route);
	}
}
