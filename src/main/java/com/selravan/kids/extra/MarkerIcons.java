/*
 * Each method builds a new BitmapDescriptor from a drawable resource on every call, with no
 * caching. The icons cover the default location, track start, track end, GPS fixes and station
 * fixes.
 */
package com.selravan.kids.extra;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.selravan.kids.R;

/**
 * 地图上的标注图标
 */
public class MarkerIcons {
	public static BitmapDescriptor defaultIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.selravan_marker_location);
	}

	public static BitmapDescriptor startIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.selravan_marker_start);
	}

	public static BitmapDescriptor endIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.selravan_marker_end);
	}

	public static BitmapDescriptor gpsIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.selravan_marker_gps);
	}

	public static BitmapDescriptor stationIcon() {
		return BitmapDescriptorFactory.fromResource(R.drawable.selravan_marker_station);
	}
}
