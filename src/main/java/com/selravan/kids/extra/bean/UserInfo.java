/*
 * Plain serializable holder for a child's profile, with the relation kept as a key and a display
 * value.
 */
package com.selravan.kids.extra.bean;

import java.io.Serializable;

/**
 * 宝贝资料(性别 0女 1男、体重、身高、关系、昵称、手表号码)
 */
public class UserInfo implements Serializable {
	public String imei;
	public int gender;
	public int weight;
	public int height;
	public String relationKey;
	public String relationValue;
	public String nickName;
	public String phoneNumber;
}
