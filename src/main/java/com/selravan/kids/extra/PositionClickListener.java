/*
 * Click handler for the info window's left arrow. It toasts the position-type label (GPS, base
 * station or WIFI) that setPositionTypeIcon stored as the icon's tag.
 */
package com.selravan.kids.extra;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
	
	final TrackMapController controller;
	final InfoWindowHolder infoWindow;

	PositionClickListener(TrackMapController controller, InfoWindowHolder infoWindow) {
		this.controller = controller;
		this.infoWindow = infoWindow;
	}

	@Override
	public void onClick(View view) {
		String positiontype = (String) infoWindow.positionTypeIcon.getTag();
		ToastUtil.show(controller.activity, "当前点是  " + positiontype + "定位");
	}

}
