package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu route SDK's walking result: the routes found. The app asks for no walking
 * route, so none is made; its listener reads the routes.
 */
public class WalkingRouteResult extends SearchResult {

	List<WalkingRouteLine> routeLines;

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
