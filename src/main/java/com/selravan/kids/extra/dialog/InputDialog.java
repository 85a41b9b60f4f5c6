/*
 * One-line text dialog prefilled with text. Confirm passes the trimmed text to the callback, and
 * cancel only closes the dialog.
 */
package com.selravan.kids.extra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * 单行输入框，确定后把文字交给 InputCallback
 */
public class InputDialog extends AlertDialog {
	final EditText edit;

	public InputDialog(Context context, String title, int theme, final InputCallback callback,
			String text) {
		super(context, theme);
		setTitle(title);
		edit = new EditText(context);
		edit.setText(text);
		setView(edit);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Whitespace-only input arrives as an empty string rather than null, so callers
				// must check for it.
				callback.onInput(edit.getText().toString().trim());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
