/*
 * Fills in the street address of one fence from a reverse geocode result, then sends message 2 to
 * SafetyActivity's handler. Forward geocode results are ignored.
 */
package com.selravan.kids.activity;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.selravan.kids.extra.net.FencingListResult;

/**
 * 围栏中心点的地址
 */
class ReverseGeoCodeListener implements OnGetGeoCoderResultListener {
	final SafetyActivity activity;
	final FencingListResult fencing;

	ReverseGeoCodeListener(SafetyActivity activity, FencingListResult fencing) {
		this.activity = activity;
		this.fencing = fencing;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null or failed result leaves the fence address as it was and sends no message.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			return;
		fencing.address = result.getAddress();
		activity.handler.sendEmptyMessage(2);
	}
}
