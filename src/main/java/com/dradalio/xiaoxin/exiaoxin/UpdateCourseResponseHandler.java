/*
 * Adds nothing to SubmitCourseResponseHandler; the course edit reply goes through the same
 * callbacks.
 */
package com.dradalio.xiaoxin.exiaoxin;

/**
 * 修改课程(PUT classes/{cid}/curriculumdetails)的回复: 与添加相同, 成功后也关闭已过时的课程详情页面。
 */
public class UpdateCourseResponseHandler extends SubmitCourseResponseHandler {

	public UpdateCourseResponseHandler(AddCourseActivity activity) {
		super(activity);
	}
}
