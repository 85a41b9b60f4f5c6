/*
 * Cancel handler for the course delete prompt. It dismisses the prompt, and nothing is deleted.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 删除课程确认框的"取消": 只关闭确认框。
 */
public class DeleteCancelListener implements DialogInterface.OnClickListener {

	private CourseDetailActivity activity;

	public DeleteCancelListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
