/*
 * Both callbacks first dismiss the progress dialog and treat status 409 the same way. On any other
 * success the handler closes an open CourseDetailActivity, then finishes this page with result 40.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.content.Intent;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 添加课程(POST classes/{cid}/curriculumdetails)的回复: 2xx 为成功, 广播 "com.Motify" 并以结果码 40 返回课程表;
 * 409 表示所选时间已有课程(回复正文为提示语), 弹出提交方式的选择; 其余为失败。
 */
public class SubmitCourseResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	protected AddCourseActivity activity;

	public SubmitCourseResponseHandler(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgressDialog();
		// An empty or null 409 body falls back to a default message, for example "" shows
		// "该时间已有课程".
		if (statusCode == 409) {
			activity.showTips(content == null || content.equals("") ? "该时间已有课程" : content);
			return;
		}
		DialogUtil.showToast(activity, "提交成功!");
		activity.sendBroadcast(new Intent("com.Motify"));
		// Only an instance that is still running is finished.
		if (CourseDetailActivity.instance != null && !CourseDetailActivity.instance.isFinishing()) {
			CourseDetailActivity.instance.finish();
		}
		activity.setResult(40);
		activity.finish();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgressDialog();
		// The same 409 check is repeated here, so the conflict prompt appears whichever callback
		// receives that status.
		if (statusCode == 409) {
			activity.showTips(content == null || content.equals("") ? "该时间已有课程" : content);
			return;
		}
		DialogUtil.showToast(activity, "提交失败!");
	}
}
