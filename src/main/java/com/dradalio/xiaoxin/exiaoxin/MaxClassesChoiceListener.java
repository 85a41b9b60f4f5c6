/*
 * Handles a pick in the daily class-count dialog: stores the chosen item as an int and as text,
 * shows it in the label, then closes the dialog.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 每日课程节数的单选: 选中的节数填进页面并作为提交的 maxClassNumber。
 */
public class MaxClassesChoiceListener implements DialogInterface.OnClickListener {

	private SemesterSettingActivity activity;
	private String[] items;

	public MaxClassesChoiceListener(SemesterSettingActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each item must be a plain integer string such as "8"; any other text throws
		// NumberFormatException here.
		activity.maxClassNumber = Integer.parseInt(items[which]);
		activity.maxClassesValue = items[which];
		activity.maxClassesText.setText(items[which]);
		dialog.dismiss();
	}
}
