/*
 * position indexes subjectTypeBeans and subject2Array alike, so both must keep the order
 * SubjectsResponseHandler gives them.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.AdapterView;

/**
 * 科目列表的点击: 选中的科目成为要提交的 subjectId, 名称填进页面, 关闭列表。
 */
public class SubjectItemClickListener implements AdapterView.OnItemClickListener {

	private AddCourseActivity activity;

	public SubjectItemClickListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Kept so the list can reopen at the subject last chosen.
		activity.subjectTypePosition = position;
		activity.subjectId = activity.subjectTypeBeans[position].subjectId;
		activity.subjectTextView.setText(activity.subject2Array[position]);
		activity.subjectTypePop.dismiss();
	}
}
