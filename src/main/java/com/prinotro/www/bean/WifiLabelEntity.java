/*
 * Holds a WiFi label's name and label text, its local database row index, a radius and a position
 * as doubles, each with a getter and setter.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * WiFi 标签
 */
public class WifiLabelEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String wifilabel = "";
	/**
	 * The index starts at -1, not 0, so an entity with no row set can be told apart from row 0.
	 */
	private int dbrecord_index = -1;
	private int radius = 0;
	/**
	 * Coordinates here are doubles, unlike WatchListEntity's strings, and default to 0.
	 */
	private double latitude = 0;
	private double longitude = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWifilabel() {
		return wifilabel;
	}

	public void setWifilabel(String wifilabel) {
		this.wifilabel = wifilabel;
	}

	public int getDbrecord_index() {
		return dbrecord_index;
	}

	public void setDbrecord_index(int dbrecord_index) {
		this.dbrecord_index = dbrecord_index;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
