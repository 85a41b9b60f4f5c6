/*
 * Plain serializable record of one class entry, with school, student, subject and per-group
 * settings, all stored as strings.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 班级。家长的每个孩子各占一条(studentId、studentName), 教师的每个科目各占一条。
 * 字符串字段默认为 "", 调用处直接用 equals 比较。
 */
public class Clazz implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	/**
	 * classId need not be unique across entries, because a class appears once per child or once
	 * per subject.
	 */
	public String classId = "";
	public String className = "";
	public String schoolId = "";
	public String schoolName = "";
	public String studentId = "";
	public String studentName = "";
	// "教师" 或家长的角色
	public String role = "";
	public String subjectId = "";
	public String subjectName = "";
	// 班级群被屏蔽: "true" / "false"
	public String classBlocked = "";
	// 消息免打扰 "1"/"0"
	public String disflag = "";
	// 屏蔽群消息 "1"/"0"
	public String shiflag = "";
	// 显示群成员昵称 "1"/"0"
	public String isnickname = "";
	public String address = "";
	// 只在选择界面使用
	public boolean isSelected = false;
}
