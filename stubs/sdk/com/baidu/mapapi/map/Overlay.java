package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay (marker, line, dot): knows the map it is on and its
 * z-index; remove() takes it off that map.
 */
public abstract class Overlay {

	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
		}
	}

	public int getZIndex() {
		return zIndex;
	}
}
