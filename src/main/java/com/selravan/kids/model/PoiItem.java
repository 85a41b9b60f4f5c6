/*
 * Plain holder for one place result; the constructor stores the values as given, with no checks on
 * the coordinates.
 */
package com.selravan.kids.model;

/**
 * 搜索到的一个地点
 */
public class PoiItem {
	public String name;
	public String address;
	public double latitude;
	public double longitude;

	public PoiItem(String name, String address, double latitude, double longitude) {
		this.name = name;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
