/*
 * Holds the owner and phone values from a watch-check reply; both start as "", so a missing field
 * reads as empty rather than null.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 查询手表的结果 (/user/checkwatch.gz): owner 为 "0" 时本用户只能查看
 */
public class CheckWatchEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String owner = "";
	private String phone = "";

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
