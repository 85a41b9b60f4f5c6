package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options: keeps what is set. The client reads the
 * scan span (0 or below 1000 ms: one fix per start) and whether the address is wanted.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;
	LocationMode locationMode = LocationMode.Hight_Accuracy;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}
}
