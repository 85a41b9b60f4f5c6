/*
 * Only logs the result of the position upload; nothing on screen depends on it.
 */
package com.dradalio.xiaoxin.found;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 上传本机位置(api/v2/users/{uid}/positions)的回调: 只记下结果, 搜索不等它。
 */
public class PositionUploadCallback extends AsyncHttpResponseHandler {

	private PeopleNearActivity activity;

	public PositionUploadCallback(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		// Reads latitude and longitude from the activity when the reply arrives, not the values
		// that were actually sent.
		Log.d("PeopleNearActivity", "位置已上传 " + activity.latitude + "," + activity.longitude + " (" + statusCode + ")");
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// statusCode and error come straight from the HTTP client; no retry is made.
		Log.e("PeopleNearActivity", "位置上传失败 (" + statusCode + ")", error);
	}
}
