package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's offline-map listener: told the event type (MKOfflineMap.TYPE_*)
 * and the city id it concerns.
 */
public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
