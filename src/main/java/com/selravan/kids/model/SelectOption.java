/*
 * Holds one public label string, also settable through setLabel.
 */
package com.selravan.kids.model;

public class SelectOption {
	public void setLabel(String label) {
		this.label = label;
	}

	public String label;
}
