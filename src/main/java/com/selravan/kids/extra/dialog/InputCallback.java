/*
 * Receives the text entered in a single-input dialog.
 */
package com.selravan.kids.extra.dialog;

public interface InputCallback {
	void onInput(String msg);
}
