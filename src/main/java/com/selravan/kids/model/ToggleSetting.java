/*
 * Public label, value and enabled flag for one setting, each also settable through a setter.
 */
package com.selravan.kids.model;

public class ToggleSetting {
	public void setValue(String value) {
		this.value = value;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String label;
	public String value;
	public boolean enabled;
}
