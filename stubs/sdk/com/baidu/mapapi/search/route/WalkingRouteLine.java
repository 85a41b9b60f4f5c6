package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

/**
 * Stand-in for the Baidu route SDK's walking route.
 */
public class WalkingRouteLine extends RouteLine {

	WalkingRouteLine(List<LatLng> points) {
		super(points);
	}
}
