package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's "my location" display settings: the display mode.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
