/*
 * Reminder data with a numeric type plus title, content, time and remark strings; every field is
 * public and also has a setter.
 */
package com.selravan.kids.model;

public class Reminder {
	public void setType(int type) {
		this.type = type;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int type;
	public String content;
	public String title;
	public String time;
	public String remark;
}
