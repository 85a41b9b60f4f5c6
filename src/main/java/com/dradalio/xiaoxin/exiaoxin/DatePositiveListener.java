/*
 * Confirm handler that copies the date picker's current value into the given text field, then
 * dismisses the dialog.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 日期选择框的"确认": 把选中的日期(yyyy-MM-dd)填进对应的开始/结束时间一栏。
 */
public class DatePositiveListener implements DialogInterface.OnClickListener {

	private SemesterSettingActivity activity;
	private TextView textView;

	public DatePositiveListener(SemesterSettingActivity activity, TextView textView) {
		this.activity = activity;
		this.textView = textView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The field passed at construction decides whether this fills the start date or the end
		// date.
		textView.setText(activity.datePicker.getDate());
		dialog.dismiss();
	}
}
