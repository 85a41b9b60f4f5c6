/*
 * String pair whose constructor takes the value first, then the key.
 */
package com.selravan.kids.model;

public class KeyValue {
	public String key;
	public String value;

	public KeyValue(String value, String key) {
		this.key = key;
		this.value = value;
	}
}
