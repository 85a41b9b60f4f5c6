/*
 * Single-button notice dialog. The listener runs only on confirm, and a null listener still lets
 * the button dismiss the dialog.
 */
package com.selravan.kids.extra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有“确定”的提示框
 */
public class MessageDialog extends AlertDialog {
	public MessageDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		super(context);
		setTitle(title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, "确定", listener);
	}
}
