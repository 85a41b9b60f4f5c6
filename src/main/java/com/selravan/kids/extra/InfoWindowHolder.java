/*
 * Field holder for the map info window's views. Its fields stay null until code in the package
 * fills them, and the constructor only stores the owning controller.
 */
package com.selravan.kids.extra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 地图信息窗的各个控件
 */
class InfoWindowHolder {
	final TrackMapController controller;
	View root;
	ImageView positionTypeIcon;
	TextView nameText;
	TextView addressText;
	TextView dateTimeText;
	TextView batteryText;
	ImageView batteryIcon;
	View rightArrow;
	View leftArrow;

	InfoWindowHolder(TrackMapController controller) {
		this.controller = controller;
	}
}
