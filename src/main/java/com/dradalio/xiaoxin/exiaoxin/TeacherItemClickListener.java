/*
 * position indexes teacherBeans and teacherArray alike, so both must keep the order
 * TeachersResponseHandler gives them.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

/**
 * 老师列表的点击: 选中的老师成为要提交的 teacherId, 姓名填进页面, 关闭列表。
 */
public class TeacherItemClickListener implements AdapterView.OnItemClickListener {

	private AddCourseActivity activity;

	public TeacherItemClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept so the list can reopen at the teacher last chosen.
		activity.teacherPosition = position;
		activity.cTeacherId = activity.teacherBeans[position].userId;
		activity.teacherTextView.setText(activity.teacherArray[position]);
		activity.teacherPop.dismiss();
	}
}
