/*
 * Receives the reverse-geocode reply for one location and stores the address on that
 * LocationResult. If the controller's info window is visible and still showing that same object,
 * it also updates the window's address and date-time text.
 */
package com.selravan.kids.extra;

import android.view.View;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selravan.kids.extra.net.LocationResult;

/**
 * 定位点的地址；信息窗正显示这个点时一并刷新
 */
class ReverseGeocodeCallback implements OnGetGeoCoderResultListener {
	final TrackMapController controller;
	final LocationResult location;

	ReverseGeocodeCallback(TrackMapController controller, LocationResult location) {
		this.controller = controller;
		this.location = location;
	}

	/**
	 * Forward geocode replies are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
		// On a null or failed reply the stored address is left as it was.
		if (reverseResult == null || reverseResult.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		location.address = reverseResult.getAddress();
		// This is an identity comparison, so a different object for the same point is not
		// refreshed.
		if (controller.selectedLocation == location
				&& controller.infoWindow.root.getVisibility() == View.VISIBLE) {
			controller.infoWindow.addressText.setText(location.address);
			controller.setDateTimeText(controller.infoWindow.dateTimeText, location.datetime,
					location.address);
		}
	}
}
