/*
 * Holds the owner value from a watch-binding reply; it starts as "", so a reply without it leaves
 * no null.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 绑定手表的结果 (/user/addwatch.gz)
 */
public class AddWatchEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String owner = "";

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

}
