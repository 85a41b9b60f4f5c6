/*
 * Carries only point and address; Baidu's also gives address details, POIs.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's reverse-geocode result: the point and its address.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "ReverseGeoCodeResult [error=" + error + ", location=" + location + ", address=" + address + "]";
	}
}
