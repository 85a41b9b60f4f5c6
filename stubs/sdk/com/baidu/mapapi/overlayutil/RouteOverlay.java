package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in route overlays (no such class in the SDK): a route is drawn as one line
 * through its points, with a start and an end marker carrying the subclass's icons.
 */
abstract class RouteOverlay extends OverlayManager {

	private final int color;
	private RouteLine route;

	RouteOverlay(BaiduMap baiduMap, int color) {
		super(baiduMap);
		this.color = color;
	}

	void setRoute(RouteLine route) {
		this.route = route;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (route == null || route.getPoints().isEmpty()) {
			return options;
		}
		List<LatLng> points = route.getPoints();
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).width(10).color(color).zIndex(0));
		}
		options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()).zIndex(10));
		options.add(new MarkerOptions().position(points.get(points.size() - 1))
				.icon(getTerminalMarker()).zIndex(10));
		return options;
	}
}
