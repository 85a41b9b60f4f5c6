/*
 * Cancel button of the conflict popup: dismisses it only, leaving the filled-in form untouched and
 * sending nothing.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

/**
 * 课程冲突提示框的"取消": 关闭提示框, 不提交。
 */
public class CheckCancelClickListener implements View.OnClickListener {

	private AddCourseActivity activity;

	public CheckCancelClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.checkPopupWindow.dismiss();
	}
}
