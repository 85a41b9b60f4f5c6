/*
 * Serializable user record used for the signed-in user, friends and friend requests. Every string
 * field starts as "" and the four lists of classes, circles and functions start empty rather than
 * null. A User built without login data therefore still yields empty lists to iterate.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户(自己、好友、好友请求)。登录返回的数据里还带有班级、圈子和功能设置。
 * 字符串字段默认为 "", 调用处直接比较 userId、userName 等。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String userId = "";
	public String fullName = "";
	public String userName = "";
	public String userImageUrl = "";
	public String accessToken = "";
	// 服务器时间 yyyy-MM-dd HH:mm:ss
	public String time = "";
	public String provinceId = "";
	public String cityId = "";
	public String districtId = "";
	public String xxCode = "";
	public String totalRole = "";
	public String pinyin = "";
	// 好友请求状态: "0" 未处理, "1" 已同意, "2" 已拒绝
	public String addGlag = "";
	public String registered = "";
	// 作为家长所在的班级
	public ArrayList<Clazz> parentInfos = new ArrayList<Clazz>();
	// 作为教师所在的班级
	public ArrayList<Clazz> teacherInfos = new ArrayList<Clazz>();
	public ArrayList<LoginCircle> loginCircles = new ArrayList<LoginCircle>();
	public ArrayList<Function> functions = new ArrayList<Function>();
}
