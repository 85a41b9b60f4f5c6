/*
 * Map tap handler. Tapping the map itself hides the info window, while a POI tap does nothing and
 * returns false.
 */
package com.selravan.kids.extra;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;

class MapClickListener implements BaiduMap.OnMapClickListener {
	
	final TrackMapController controller;

	MapClickListener(TrackMapController controller) {
		this.controller = controller;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		controller.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

}
