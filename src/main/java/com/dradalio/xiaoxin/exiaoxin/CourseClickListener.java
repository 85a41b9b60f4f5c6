/*
 * Opens the course detail page for a tapped course with request code 50. It passes the course, the
 * week count, the semester's maxClasses setting and the user's role in the current class.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;

import com.dradalio.xiaoxin.model.CourseInfo;
import com.dradalio.xiaoxin.view.OnCourseClickListener;

/**
 * 课程表上点中一节课: 打开课程详情(extras courseInfo、weekCounts、maxClasses, 以及当前班级里的角色 role)。
 */
public class CourseClickListener implements OnCourseClickListener {

	private ClassInfoActivity activity;

	public CourseClickListener(ClassInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCourseClick(CourseInfo course) {
		Intent intent = new Intent(activity, CourseDetailActivity.class);
		intent.putExtra("courseInfo", course);
		intent.putExtra("weekCounts", ClassInfoActivity.weekCount);
		intent.putExtra("maxClasses", activity.userSettings.maxClasses);
		// With no current class the role is sent as an empty string rather than null.
		intent.putExtra("role", activity.currentClass == null ? "" : activity.currentClass.role);
		activity.startActivityForResult(intent, 50);
	}
}
