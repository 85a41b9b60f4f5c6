package com.selravan.kids.model;

/**
 * Read-only holder; the id defaults to 0 and the label to null.
 */
public class GuardianTag {
	String label;
	int id;

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
}
