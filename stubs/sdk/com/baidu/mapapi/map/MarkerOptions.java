/*
 * Copies the set fields into a new Marker except the anchor, which changes nothing here, unlike
 * the SDK, which places the icon by it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker options: keeps what is set and makes a Marker of it.
 */
public class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	int zIndex;
	boolean draggable;
	float anchorX = 0.5f;
	float anchorY = 1.0f;
	Bundle extraInfo;
	float rotate;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (position == null) {
			throw new IllegalStateException("marker position not set");
		}
		Marker marker = new Marker();
		marker.position = position;
		marker.icon = icon;
		marker.zIndex = zIndex;
		marker.draggable = draggable;
		marker.extraInfo = extraInfo;
		marker.rotate = rotate;
		return marker;
	}
}
