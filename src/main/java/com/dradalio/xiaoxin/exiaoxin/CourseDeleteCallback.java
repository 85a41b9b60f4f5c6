/*
 * Handles the reply to deleting a course. It always hides the progress dialog. Only for a 2xx
 * status does it show success, broadcast "com.Motify" and close the detail page.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.content.Intent;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 删除课程(classes/{classId}/deleteCurriculumdetails)的回复: 2xx 为成功, 广播 "com.Motify" 让课程表重新加载,
 * 关闭详情页面; 否则提示删除失败。
 */
public class CourseDeleteCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

	private CourseDetailActivity activity;

	public CourseDeleteCallback(CourseDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgress();
		// A status outside 200..299 also counts as failure here, and the page stays open.
		if (statusCode < 200 || statusCode >= 300) {
			DialogUtil.showToast(activity, "删除失败!");
			return;
		}
		DialogUtil.showToast(activity, "删除成功!");
		activity.sendBroadcast(new Intent("com.Motify"));
		activity.finish();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgress();
		DialogUtil.showToast(activity, "删除失败!");
	}
}
