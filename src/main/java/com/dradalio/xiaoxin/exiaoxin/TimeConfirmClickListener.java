/*
 * Reads the weekday and period indices from the CurriculumTimePicker and formats them into
 * timeCheckText.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 上课时间选择框的"确定": 结束节次不能早于开始节次; 选中的星期和节次(如 "周三3~4")填进页面, 关闭选择框。
 */
public class TimeConfirmClickListener implements View.OnClickListener {

	/**
	 * Indexed by weekIndex, where 0 is Monday.
	 */
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private AddCourseActivity activity;

	public TimeConfirmClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		com.dradalio.xiaoxin.widgettimes.CurriculumTimePicker picker = activity.curriculum_m;
		// Equal start and end is allowed and gives a single period.
		if (picker.endIndex < picker.startIndex) {
			DialogUtil.showToast(activity, "结束节次不能早于开始节次");
			return;
		}
		// Indices are zero-based: weekIndex 2, startIndex 2 and endIndex 3 give "周三3~4".
		activity.timeCheckText.setText(DAYS[picker.weekIndex] + (picker.startIndex + 1) + "~" + (picker.endIndex + 1));
		activity.timePop.dismiss();
	}
}
