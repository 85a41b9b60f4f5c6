/*
 * Handles the reply to one reverse-geocode request for a track point. The address is stored on the
 * point. If the request is still the controller's latest, the address and a re-formatted date line
 * are also written into the info window.
 */
package com.selravan.kids.extra;

import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selravan.kids.extra.net.LocusResult;

class GeocodeCallback implements OnGetGeoCoderResultListener {
	
	final TrackMapController controller;
	final LocusResult result;
	/**
	 * This is the value of controller.requestSeq when the lookup began. showLocusInfo increments
	 * the counter each time it shows a point.
	 */
	final int sequence;
	final TextView addressView;

	GeocodeCallback(TrackMapController controller, LocusResult result, int sequence, TextView addressView) {
		this.controller = controller;
		this.result = result;
		this.sequence = sequence;
		this.addressView = addressView;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		if (geoCodeResult != null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
		if (reverseResult == null || reverseResult.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		// The address is cached even when the reply is stale, so a later showLocusInfo for this
		// point uses it and skips geocoding.
		result.address = reverseResult.getAddress();

		// 只有仍是最新一次请求时才更新界面
		if (controller.requestSeq == sequence && addressView != null) {
			addressView.setText(result.address);
			controller.setDateTimeText(controller.infoWindow.dateTimeText, result.dateTime, result.address);
		}
	}

}
