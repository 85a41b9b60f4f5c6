/*
 * Holds the locally saved settings as two strings and four on/off flags behind plain getters and
 * setters. PrinoTroGlobal.onInit keeps the initial values (empty strings, every flag true) for any
 * setting not yet saved, so changing them changes first-run behaviour.
 */
package com.prinotro.www;

/**
 * 本机设置: 用户名、密码, 通知/声音/震动开关, 地图类型 (true 为百度地图)。
 * 由 PrinoTroGlobal.onInit 读出, setSetupParam 存入 SharedPreferences。
 */
public class SetupInfo {
	/**
	 * The strings start empty rather than null, so they are usable before anything is saved.
	 */
	private String userName = "";
	private String password = "";
	private boolean notificationmsg = true;
	private boolean audio = true;
	private boolean vibration = true;
	private boolean map_type = true;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isNotificationmsg() {
		return notificationmsg;
	}

	public void setNotificationmsg(boolean notificationmsg) {
		this.notificationmsg = notificationmsg;
	}

	public boolean isAudio() {
		return audio;
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}

	public boolean isMap_type() {
		return map_type;
	}

	public void setMap_type(boolean map_type) {
		this.map_type = map_type;
	}
}
