/*
 * Alert dialog whose positive, neutral and negative buttons call the listener's first, second and
 * third option methods.
 */
package com.selravan.kids.extra.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 两三个选项的对话框，选中后调用 MemberActionListener 对应的方法
 */
public class ChoiceDialog extends AlertDialog {
	private final MemberActionListener listener;
	private final int count;

	public ChoiceDialog(Context context, String title, MemberActionListener listener, int count) {
		super(context);
		this.listener = listener;
		this.count = count;
		setTitle(title);
	}

	/**
	 * Call this before the dialog is first shown; each tap on a button also dismisses the dialog.
	 */
	public void setOptions(String first, String second, String third) {
		setButton(BUTTON_POSITIVE, first, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onFirstOption();
			}
		});
		setButton(BUTTON_NEUTRAL, second, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSecondOption();
			}
		});
		// With count 2 or less, the third label is ignored and no third button appears.
		if (count > 2) {
			setButton(BUTTON_NEGATIVE, third, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onThirdOption();
				}
			});
		}
	}
}
