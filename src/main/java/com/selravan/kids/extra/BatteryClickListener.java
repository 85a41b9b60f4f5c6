/*
 * Click handler for the info window's right arrow. It shows a toast with a fixed prefix followed
 * by the "N%" string that setBatteryView stored as the battery text's tag.
 */
package com.selravan.kids.extra;

import android.view.View;

class BatteryClickListener implements View.OnClickListener {
	
	final TrackMapController controller;
	final InfoWindowHolder infoWindow;

	BatteryClickListener(TrackMapController controller, InfoWindowHolder infoWindow) {
		this.controller = controller;
		this.infoWindow = infoWindow;
	}

	@Override
	public void onClick(View view) {
		String battery = (String) infoWindow.batteryText.getTag();
		ToastUtil.show(controller.activity, "剩余电量  " + battery);
	}

}
