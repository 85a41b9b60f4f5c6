/*
 * A location record from a watch holding electricity, rss, mcc, mnc, lac, cellID, gpsQuality,
 * calcTime, position, altitude and direction values, all as strings starting as "". It has only
 * getters, so its values are filled by code that writes fields directly. Readers must parse any
 * numbers themselves.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 定位记录: calcTime 为 Unix 秒
 */
public class stGPSData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String electricity = "";
	private String rss = "";
	private String mcc = "";
	private String mnc = "";
	private String lac = "";
	private String cellID = "";
	private String gpsQuality = "";
	/**
	 * calcTime is in seconds; multiply by 1000 for Java's millisecond times, so "1700000000"
	 * becomes 1700000000000.
	 */
	private String calcTime = "";
	private String latitude = "";
	private String longitude = "";
	private String altitude = "";
	private String directionOffSet = "";
	private String directionSpeed = "";

	public String getElectricity() {
		return electricity;
	}

	public String getRss() {
		return rss;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getLac() {
		return lac;
	}

	public String getCellID() {
		return cellID;
	}

	public String getGpsQuality() {
		return gpsQuality;
	}

	public String getCalcTime() {
		return calcTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public String getDirectionOffSet() {
		return directionOffSet;
	}

	public String getDirectionSpeed() {
		return directionSpeed;
	}

}
