/*
 * Cancel handler for the date picker dialog that dismisses it without changing any field.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 日期选择框的"取消": 只关闭选择框。
 */
public class DateCancelListener implements DialogInterface.OnClickListener {

	private SemesterSettingActivity activity;

	public DateCancelListener(SemesterSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
