/*
 * Holds a user's name, phone, status, level and count in private fields, each with a getter and
 * setter; status, level and count are 0 until set.
 */
package com.selravan.kids.model;

public class UserProfile {
	private String name;
	private String phone;
	private int status;
	private int level;
	private int count;

	public String getName() {
		return name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLevel() {
		return level;
	}

	public int getCount() {
		return count;
	}
	
}
