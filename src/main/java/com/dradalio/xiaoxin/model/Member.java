package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Member implements Serializable {
	/**
	 * Every field defaults to an empty string; role holds "0" or "1" as text, so compare with
	 * equals rather than parsing.
	 */
	private static final long serialVersionUID = 5866886749641543552L;

	// 用户ID
	public String userId = "";
	// 昵称
	public String userName = "";
	// 姓名
	public String fullName = "";
	// 注册时间
	public String registered = "";
	// 头像
	public String userImage = "";
	// 0-家长 1-老师
	public String role = "";
	// 孩子id
	public String studentId = "";
	public String studentName = "";
	// 地址
	public String address = "";
	// 学科名称
	public String subjectName = "";
	// 省的名字
	public String provinceName = "";
	// 城市名字
	public String cityName = "";
	// 地区名字
	public String districtName = "";
	// 设备标识
	public String deviceToken = "";
	// 班的uuid
	public String classId = "";

	// 班的name
	public String className = "";
	// 学校的uuid
	public String schoolId = "";
	// 学校的名字
	public String schoolName = "";

}
