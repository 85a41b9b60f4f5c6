/*
 * Plain serializable holder for one class: its id, name, the user's role in it and a selection
 * flag.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 课程表、班级信息界面使用的班级。
 */
public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String classId = "";
	public String className = "";
	// "教师" 或其他角色
	public String role = "";
	public boolean isSelected = false;
}
