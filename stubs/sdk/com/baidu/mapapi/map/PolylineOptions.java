package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's line options: keeps the points, width and colour and makes a
 * Polyline of them (at least two points, as the SDK asks).
 */
public class PolylineOptions extends OverlayOptions {

	List<LatLng> points;
	int width = 5;
	int color = 0xFF000000;
	int zIndex;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("a line needs at least two points");
		}
		Polyline line = new Polyline();
		line.points = new ArrayList<LatLng>(points);
		line.width = width;
		line.color = color;
		line.zIndex = zIndex;
		return line;
	}
}
