/*
 * Serializable record of a tracked device and its owner, with IMEI, mobile numbers, name, area id
 * and status, all defaulting to empty strings.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class TrackerObjectEntity implements Serializable {
	private static final long serialVersionUID = -9120235324830809423L;

	public String id = "";
	public String imei = "";
	public String markPicId = "";
	public String mobile = "";
	public String name = "";
	public String userMobile = "";
	public String areasId = "";
	public String st = ""; //0 不在安全区 1 在安全区
}
