package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's dot options: keeps the centre, radius and colour and makes a Dot.
 */
public class DotOptions extends OverlayOptions {

	LatLng center;
	int radius = 5;
	int color = 0xFF000000;

	public DotOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public DotOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public DotOptions color(int color) {
		this.color = color;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (center == null) {
			throw new IllegalStateException("dot center not set");
		}
		Dot dot = new Dot();
		dot.center = center;
		dot.radius = radius;
		dot.color = color;
		return dot;
	}
}
