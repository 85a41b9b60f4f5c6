/*
 * Serializable holder for a named geofence tied to a watch id, with a centre given as double
 * latitude and longitude, an integer radius, a tip type string and a database row index.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

public class DianZiWeiLanEntity implements Serializable {
	
	private static final long serialVersionUID = 3039468490473550773L;
	/**
	 * Holds -1 until a caller sets the row index.
	 */
	private int dbrecord_index = -1;
	private String name = "";
	private String tiptype = "";
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Defaults to 2; this class sets no unit for the radius.
	 */
	private int radius = 2;
	private String watchId = "";
	
	public int getDbrecord_index() {
		return dbrecord_index;
	}

	public void setDbrecord_index(int dbrecord_index) {
		this.dbrecord_index = dbrecord_index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTiptype() {
		return tiptype;
	}

	public void setTiptype(String tiptype) {
		this.tiptype = tiptype;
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

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getWatchId() {
		return watchId;
	}

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}
	
	
}
