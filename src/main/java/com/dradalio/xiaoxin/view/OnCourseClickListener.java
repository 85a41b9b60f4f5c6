/*
 * Callback that receives the CourseInfo of the course that was clicked.
 */
package com.dradalio.xiaoxin.view;

import com.dradalio.xiaoxin.model.CourseInfo;

/**
 * 课程表(ScheduleView)上点中一节课时回调。
 */
public interface OnCourseClickListener {
	void onCourseClick(CourseInfo course);
}
