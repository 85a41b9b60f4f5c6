/*
 * Serializable holder of three strings, hasUsed, flag and money, each defaulting to empty so a
 * read never sees null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 获取优惠码时的对象
 */
public class YhCode implements Serializable {
	private static final long serialVersionUID = -2150414737182880710L;

	/**
	 * hasUsed: 该优惠码是否有效, flag:该优惠码对应的优惠类型,
	 * money:对应优惠码的优惠金额
	 */
	public String hasUsed = "";
	public String flag = "";
	public String money = "";

}
