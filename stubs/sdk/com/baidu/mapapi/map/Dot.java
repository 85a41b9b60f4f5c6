package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's dot on the map: keeps its centre, radius and colour.
 */
public class Dot extends Overlay {

	LatLng center;
	int radius;
	int color;
}
