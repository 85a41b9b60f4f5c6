/*
 * News category holding an id and a title, settable but with no getters.
 */
package com.dradalio.xiaoxin.model;

/**
 * 新闻分类: 编号和标题。
 */
public class NewsClassify {
	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
