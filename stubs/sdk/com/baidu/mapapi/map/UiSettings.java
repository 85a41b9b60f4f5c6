package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's gesture settings: keeps the switches set on it.
 */
public class UiSettings {

	boolean overlookingGesturesEnabled = true;

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}
}
