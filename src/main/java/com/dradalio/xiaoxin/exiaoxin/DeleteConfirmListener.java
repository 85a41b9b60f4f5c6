/*
 * Confirm handler for the course delete prompt. It dismisses the prompt and then asks the course
 * detail page to delete the course.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 删除课程确认框的"确定": 关闭确认框, 提交删除。
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

	private CourseDetailActivity activity;

	public DeleteConfirmListener(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.deleteCourseDetail();
	}
}
