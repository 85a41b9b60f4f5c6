/*
 * Receives three strings from a multi-field input dialog, in order.
 */
package com.selravan.kids.extra.dialog;

public interface ThreeInputCallback {
	void onInput(String s0, String s1, String s2);
}
