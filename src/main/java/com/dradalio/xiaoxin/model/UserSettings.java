/*
 * Serializable term settings for one class; only id defaults to null, the marker for an unset
 * class, while the other fields start as "" and maxClasses stays a string.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 一个班级的学期设置(classes/{classId}/curriculumsettings): id 为 null 表示该班级还没有设置。
 * maxClasses 为每天的课程节数。
 */
public class UserSettings implements Serializable {
	private static final long serialVersionUID = 6301741524830046225L;

	public String id;
	public String classId = "";
	public String className = "";
	public String name = "";
	public String startTime = "";
	public String endTime = "";
	public String maxClasses = "";
}
