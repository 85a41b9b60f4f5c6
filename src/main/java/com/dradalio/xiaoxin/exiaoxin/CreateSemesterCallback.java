/*
 * Handles the reply to creating semester settings. On 2xx it returns result code 30 to the caller
 * and closes; otherwise it shows a toast and stays open.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 新建学期设置(POST classes/{classId}/curriculumsettings)的回复: 2xx 为成功, 以结果码 30 返回课程表(课程表重新加载);
 * 否则提示保存失败。
 */
public class CreateSemesterCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

	protected SemesterSettingActivity activity;

	public CreateSemesterCallback(SemesterSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		if (statusCode < 200 || statusCode >= 300) {
			DialogUtil.showToast(activity, "保存失败!");
			return;
		}
		DialogUtil.showToast(activity, "保存成功!");
		// setResult must come before finish for the caller to receive code 30.
		activity.setResult(30);
		activity.finish();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.showToast(activity, "保存失败!");
	}
}
