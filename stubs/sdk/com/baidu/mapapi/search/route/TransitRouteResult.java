package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu route SDK's transit result (never made: the app asks for no transit route).
 */
public class TransitRouteResult extends SearchResult {
}
