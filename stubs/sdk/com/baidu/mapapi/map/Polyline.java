package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's line on the map: keeps its points, width and colour.
 */
public class Polyline extends Overlay {

	List<LatLng> points;
	int width;
	int color;

	public List<LatLng> getPoints() {
		return points;
	}
}
