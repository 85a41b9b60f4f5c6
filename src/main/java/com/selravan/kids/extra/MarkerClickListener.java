/*
 * Marker tap handler. A second tap on the selected marker while the window is visible closes it.
 * Otherwise the tapped marker becomes selected, and the type of its "extra" Parcelable decides
 * which info is shown: track point or live location.
 */
package com.selravan.kids.extra;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LocusResult;

class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
	
	final TrackMapController controller;

	MarkerClickListener(TrackMapController controller) {
		this.controller = controller;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		if (controller.infoWindow.root.getVisibility() == View.VISIBLE && controller.selectedMarker == marker) {
			controller.hideInfoWindow();
		} else {
			controller.selectedMarker = marker;
			Bundle bundle = marker.getExtraInfo();
			Parcelable data = bundle.getParcelable("extra");
			if (data instanceof LocusResult) {
				LocusResult point = (LocusResult) data;
				// Endpoints and points flagged isFirst pass true, which uses the large marker
				// offset. Inner points pass false, which anchors the window with the small offset.
				boolean anim = point.next == null || point.pre == null
						|| point.isFirst;
				controller.showLocusInfo(point, anim);
			} else if (data instanceof LocationResult) {
				LocationResult location = (LocationResult) data;

				// Taps are also matched by location equality, so an equal location on another
				// marker closes the window and clears the selection.
				if (controller.infoWindow.root.getVisibility() == View.VISIBLE
						&& location.equals(controller.selectedLocation)) {
					controller.hideInfoWindow();
					controller.selectedLocation = null;
				} else {
					controller.showLocationInfo(location);
				}
			}
		}
		return false;
	}

}
