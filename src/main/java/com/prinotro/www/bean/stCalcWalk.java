/*
 * A step record with begin and end times, walkNum, distance and calorie, all strings starting as
 * "". The class has only getters, so its values must be filled by code that writes fields
 * directly.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 计步记录: 起止时间为 Unix 秒
 */
public class stCalcWalk implements Serializable {
	private static final long serialVersionUID = 1L;
	private String beginTime = "";
	private String endTime = "";
	private String walkNum = "";
	private String distance = "";
	private String calorie = "";

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getWalkNum() {
		return walkNum;
	}

	public String getDistance() {
		return distance;
	}

	public String getCalorie() {
		return calorie;
	}

}
