/*
 * Holds up to three WiFi hotspots reported for a watch as three numbered sets of name, MAC and
 * signal strength rather than a list. Names and MACs start as "" and rssi values as 0, so an
 * unfilled slot reads as an empty name with rssi 0. Callers walking the slots must handle each set
 * through its own accessors.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 手表周围的 WiFi 热点 (/device/getWifiHotspot.gz)
 */
public class DeviceWifiHotspotEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wifi1_name = "";
	private String wifi1_mac = "";
	/**
	 * Only the rssi fields are ints, so a slot's strength needs no parsing, unlike the string
	 * fields in these beans.
	 */
	private int wifi1_rssi = 0;
	private String wifi2_name = "";
	private String wifi2_mac = "";
	private int wifi2_rssi = 0;
	private String wifi3_name = "";
	private String wifi3_mac = "";
	private int wifi3_rssi = 0;

	public String getWifi1_name() {
		return wifi1_name;
	}

	public void setWifi1_name(String wifi1_name) {
		this.wifi1_name = wifi1_name;
	}

	public String getWifi1_mac() {
		return wifi1_mac;
	}

	public void setWifi1_mac(String wifi1_mac) {
		this.wifi1_mac = wifi1_mac;
	}

	public int getWifi1_rssi() {
		return wifi1_rssi;
	}

	public void setWifi1_rssi(int wifi1_rssi) {
		this.wifi1_rssi = wifi1_rssi;
	}

	public String getWifi2_name() {
		return wifi2_name;
	}

	public void setWifi2_name(String wifi2_name) {
		this.wifi2_name = wifi2_name;
	}

	public String getWifi2_mac() {
		return wifi2_mac;
	}

	public void setWifi2_mac(String wifi2_mac) {
		this.wifi2_mac = wifi2_mac;
	}

	public int getWifi2_rssi() {
		return wifi2_rssi;
	}

	public void setWifi2_rssi(int wifi2_rssi) {
		this.wifi2_rssi = wifi2_rssi;
	}

	public String getWifi3_name() {
		return wifi3_name;
	}

	public void setWifi3_name(String wifi3_name) {
		this.wifi3_name = wifi3_name;
	}

	public String getWifi3_mac() {
		return wifi3_mac;
	}

	public void setWifi3_mac(String wifi3_mac) {
		this.wifi3_mac = wifi3_mac;
	}

	public int getWifi3_rssi() {
		return wifi3_rssi;
	}

	public void setWifi3_rssi(int wifi3_rssi) {
		this.wifi3_rssi = wifi3_rssi;
	}

}
