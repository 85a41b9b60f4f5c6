/*
 * Serializable value holder for one sleep record, read through four getters; no setters are
 * declared, so within this class the fields keep their empty-string defaults and a getter never
 * returns null.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 睡眠记录: 起止时间为 Unix 秒, 深睡/浅睡时长为秒
 */
public class stSleepData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String beginTime = "";
	private String endTime = "";
	private String deepTime = "";
	private String shallowTime = "";

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getDeepTime() {
		return deepTime;
	}

	public String getShallowTime() {
		return shallowTime;
	}

}
