/*
 * Confirm button of the conflict popup: dismisses it, then resubmits the course with the selected
 * overwrite type.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

/**
 * 课程冲突提示框的"确定": 关闭提示框, 按所选的提交方式再次提交(修改已有课程时为修改, 否则为添加)。
 */
public class CheckSubmitClickListener implements View.OnClickListener {

	private AddCourseActivity activity;

	public CheckSubmitClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.checkPopupWindow.dismiss();
		// The overwrite type is read from the activity's current choice; ci being non-null selects
		// update over a new submit.
		int type = OverwriteTypeChangeListener.getType(activity);
		if (activity.ci != null) {
			activity.updateCourse(type);
		} else {
			activity.submitCourse(type);
		}
	}
}
