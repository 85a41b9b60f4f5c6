/*
 * Groups a title and index with one SelectOption; all fields are public and have setters.
 */
package com.selravan.kids.model;

public class OptionGroup {
	public void setIndex(int index) {
		this.index = index;
	}

	public void setOption(SelectOption option) {
		this.option = option;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String title;
	public SelectOption option;
	public int index;
}
