/*
 * Serializable bean for one timetable lesson, with private fields behind getters and setters.
 * getCourseName, getStartSection and getSectionCount are aliases for subjectName, position and
 * duration.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 课程表的一节课: 科目、老师、星期(1 为周一 … 7 为周日)、开始节次 position 和连续节数 duration,
 * 以及课程表上次绘制时这节课所占的矩形(供点击判断)。
 */
public class CourseInfo implements Serializable {
	private static final long serialVersionUID = -2046349112538830151L;

	private String subjectId = "";
	private String subjectName = "";
	private String teacherId = "";
	private String teacherName = "";
	private String location = "";
	/**
	 * dayOfWeek, position and duration all start at 1, and no setter checks their range.
	 */
	private int dayOfWeek = 1;
	private int position = 1;
	private int duration = 1;
	/**
	 * Stay 0 until setBounds is called, and are serialized along with the other fields.
	 */
	private int left, top, right, bottom;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/** 课程表上显示的名称, 即科目名称 */
	public String getCourseName() {
		// Same value as getSubjectName.
		return subjectName;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/** 课程表在 "@" 后显示的地点, 这里为老师姓名 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStartSection() {
		// position is the first section, so a lesson with position 3 and duration 2 covers
		// sections 3 and 4.
		return position;
	}

	public int getSectionCount() {
		return duration;
	}

	/**
	 * Stores the rectangle in left, top, right, bottom order without checking that left is at most
	 * right or top at most bottom.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
