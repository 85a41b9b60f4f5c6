package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/***
 * id 编号 title 标题 s_video_url 秀视频地址 teamCode 班级编号
 * studentId 学生编号
 */
public class TopMatch implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String noticeId = "";
	public String parentId = "";
	public String studentId = "";
	public String id = "";
	/**
	 * Rank and score are text, so sorting them as strings puts "10" before "9".
	 */
	public String rownum = ""; // 排名
	public String teamCode = "";
	public String createTime = "";
	public String htmlpart = "";
	public String pic = "";
	public String score = ""; // 分数
	public String step = "";
	public String title = "";
	public String s_video_url = "";// 秀视频地址
	public String schoolId = "";
	public String classId = "";
	public String studentName = "";

	/**
	 * An empty value matches neither state listed here.
	 */
	public String isPlay = ""; // 1 没播放 2播放

}
