/*
 * Holds a name, position, count and enabled and selected flags; the fields are package-private and
 * have setters but no getters.
 */
package com.selravan.kids.model;

public class SelectableItem {
	public void setPosition(int position) {
		this.position = position;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	String name;
	boolean enabled;
	boolean selected;
	int count;
	int position;
}
