/*
 * Holds a watch's settings as a serializable bean with a getter and setter per field: phoneIMSI,
 * user name, the sos, MONITOR and ph number slots, distance, settime and content. Every field is a
 * string starting as "", so a missing key reads as empty rather than null. Numeric values such as
 * distance must be parsed by the reader.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 手表设置 (/device/info.gz)
 */
public class DeviceInfoEntity implements Serializable {
	/**
	 * serialVersionUID is fixed at 1, so serialized copies keep loading while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String phoneIMSI = "";
	private String userName = "";
	private String sos1 = "";
	private String sos2 = "";
	private String sos3 = "";
	/**
	 * The upper-case spelling carries into getMONITOR1, setMONITOR1 and the MONITOR2 pair; rename
	 * each field and its accessors together.
	 */
	private String MONITOR1 = "";
	private String MONITOR2 = "";
	private String ph1 = "";
	private String ph2 = "";
	private String ph3 = "";
	private String ph4 = "";
	private String ph5 = "";
	/**
	 * Numbers and times arrive as text here, and nothing in this class checks their form.
	 */
	private String distance = "";
	private String settime = "";
	private String content = "";

	public String getPhoneIMSI() {
		return phoneIMSI;
	}

	public void setPhoneIMSI(String phoneIMSI) {
		this.phoneIMSI = phoneIMSI;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSos1() {
		return sos1;
	}

	public void setSos1(String sos1) {
		this.sos1 = sos1;
	}

	public String getSos2() {
		return sos2;
	}

	public void setSos2(String sos2) {
		this.sos2 = sos2;
	}

	public String getSos3() {
		return sos3;
	}

	public void setSos3(String sos3) {
		this.sos3 = sos3;
	}

	public String getMONITOR1() {
		return MONITOR1;
	}

	public void setMONITOR1(String MONITOR1) {
		this.MONITOR1 = MONITOR1;
	}

	public String getMONITOR2() {
		return MONITOR2;
	}

	public void setMONITOR2(String MONITOR2) {
		this.MONITOR2 = MONITOR2;
	}

	public String getPh1() {
		return ph1;
	}

	public void setPh1(String ph1) {
		this.ph1 = ph1;
	}

	public String getPh2() {
		return ph2;
	}

	public void setPh2(String ph2) {
		this.ph2 = ph2;
	}

	public String getPh3() {
		return ph3;
	}

	public void setPh3(String ph3) {
		this.ph3 = ph3;
	}

	public String getPh4() {
		return ph4;
	}

	public void setPh4(String ph4) {
		this.ph4 = ph4;
	}

	public String getPh5() {
		return ph5;
	}

	public void setPh5(String ph5) {
		this.ph5 = ph5;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSettime() {
		return settime;
	}

	public void setSettime(String settime) {
		this.settime = settime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
