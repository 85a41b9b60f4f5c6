/*
 * Serializable row shared by homework and class-notice lists; its string fields start as null,
 * unlike most models here, while the read and teacher-published flags start false.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 作业 / 班级通知列表中的一条(classes/searchhomeworks、classes/searchnotices 的一项)。
 */
public class NoticeItem implements Serializable {
	private static final long serialVersionUID = -4411690325116302841L;

	public String id;
	public String classId;
	public String className;
	public String title;
	/** 正文 */
	public String content;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String createDate;
	/** "作業" 为作业, 其他为通知 */
	public String category;
	public String noticeTo;
	public String state;
	public boolean isRead = false;
	public boolean isPublishByTeacher = false;
}
