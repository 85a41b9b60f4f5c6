package com.dradalio.xiaoxin.model;

/**
 * Counts are strings that start null; parse them before adding finished and unfinished.
 */
public class WorkDetail {
	public String finishNum;// 已完成学生总数
	public String unfinishNum;// 未完成
	public String pic; // 上传的作业图片
	public String classId; // 班级编号
	public String homeworkId; // 作业id
	public String type; // 作业类型
	public String createTime; // 创建时间
	public String content; // 内容
	public String title;

}
