/*
 * Two-way result of a confirmation prompt: confirmed or cancelled.
 */
package com.selravan.kids.extra.dialog;

public interface ConfirmCallback {
	void onConfirm();

	void onCancel();
}
