package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's screen projection: a plain linear mapping. The map status centre
 * is at the middle of the MapView, and one degree (of latitude or longitude) is 256 * 2^zoom / 360
 * pixels; north is up.
 */
public class Projection {

	private final double centerX;
	private final double centerY;
	private final LatLng center;
	private final double pixelsPerDegree;

	Projection(int width, int height, MapStatus status) {
		centerX = width / 2.0;
		centerY = height / 2.0;
		center = status.target;
		pixelsPerDegree = pixelsPerDegree(status.zoom);
	}

	static double pixelsPerDegree(float zoom) {
		return 256.0 * Math.pow(2, zoom) / 360.0;
	}

	public Point toScreenLocation(LatLng latLng) {
		double x = centerX + (latLng.longitude - center.longitude) * pixelsPerDegree;
		double y = centerY - (latLng.latitude - center.latitude) * pixelsPerDegree;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double lng = center.longitude + (point.x - centerX) / pixelsPerDegree;
		double lat = center.latitude - (point.y - centerY) / pixelsPerDegree;
		return new LatLng(lat, lng);
	}
}
