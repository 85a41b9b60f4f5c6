package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's offline-map entry of a city on the device: id, name, percentage
 * done (ratio) and whether a newer package exists (update).
 */
public class MKOLUpdateElement {

	public int cityID;
	public String cityName;
	public int ratio;
	public boolean update;
}
