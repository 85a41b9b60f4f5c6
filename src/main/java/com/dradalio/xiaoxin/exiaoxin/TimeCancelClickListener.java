/*
 * Closes the time popup without touching timeCheckText, so the earlier choice stays.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

/**
 * 上课时间选择框的"取消": 关闭选择框, 不改已选的时间。
 */
public class TimeCancelClickListener implements View.OnClickListener {

	private AddCourseActivity activity;

	public TimeCancelClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.timePop.dismiss();
	}
}
