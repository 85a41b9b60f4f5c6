/*
 * Keeps a visible info window following its point while the map moves. Each status change
 * re-projects the LatLng kept in the window root's tag.
 */
package com.selravan.kids.extra;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {
	
	final TrackMapController controller;

	MapStatusListener(TrackMapController controller) {
		this.controller = controller;
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
		if (controller.infoWindow.root.getVisibility() == View.VISIBLE) {
			LatLng clickedLatLng = (LatLng) controller.infoWindow.root.getTag();
			// Passing false for the animation flag only moves the window. Passing true for the map
			// flag keeps the large offset unless the window is already anchored.
			controller.showInfoWindowAt(clickedLatLng, false, true);
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		
	}

}
