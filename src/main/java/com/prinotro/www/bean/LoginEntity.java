/*
 * Holds a login reply's user id, name, sex and birth year, all as strings, with a getter and
 * setter each.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 登录结果 (/user/login.gz)
 */
public class LoginEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only userid starts as null and the rest start as "", so a reply lacking a userid still
	 * decodes but leaves it null.
	 */
	private String userid = null;
	private String userName = "";
	private String userSex = "";
	private String birthYear = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getBirthYear() {
		return birthYear;
	}

	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

}
