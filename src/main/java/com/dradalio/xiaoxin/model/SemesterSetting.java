/*
 * Serializable record made only of string fields, each defaulting to empty, so an unset field
 * reads and prints as blank rather than null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class SemesterSetting implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String className = "";
	public String id = "";
	public String classId = "";
	public String name = "";
	public String startTime = "";
	public String endTime = "";
	public String maxClasses = "";
	public String createTime = "";
	public String updateTime = "";
	public String creator = "";
	public String updater = "";
	
	/**
	 * Lists every field in declaration order inside brackets, so a fresh instance prints as
	 * "SemesterSetting [className=, id=, ...]" with blank values.
	 */
	@Override
	public String toString() {
		return "SemesterSetting [className=" + className + ", id=" + id
				+ ", classId=" + classId + ", name=" + name + ", startTime="
				+ startTime + ", endTime=" + endTime + ", maxClasses="
				+ maxClasses + ", createTime=" + createTime + ", updateTime="
				+ updateTime + ", creator=" + creator + ", updater=" + updater
				+ "]";
	}
	
}
