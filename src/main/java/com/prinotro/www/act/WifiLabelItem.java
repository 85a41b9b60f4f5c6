/*
 * Holds one saved WiFi label: a watch id, an SSID, the label text and a checked flag kept as a
 * string, each filled through its own setter.
 */
package com.prinotro.www.act;

/**
 * 本地保存的一条 WiFi 标签 (表 wifilabel 的一行)
 */
public class WifiLabelItem {
	private String watchId;
	private String wifiSSID;
	private String wifiLabel;
	private String checked;

	public void setWatchId(String watchId) {
		this.watchId = watchId;
	}

	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public void setWifiLabel(String wifiLabel) {
		this.wifiLabel = wifiLabel;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
