/*
 * Both outcomes end in ClassPublishResponseHandler.finishPublish, so the page closes whether or
 * not the repost to the personal feed succeeded; only a failure adds a toast first.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 同一条班级时光再发到自己的动态(POST users/{uid}/events)的回复: 班级里已发成功,
 * 这一步失败只提示, 两种情况都带回班级并关闭页面。
 */
public class PublishResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * The page that sent the repost and that finishPublish closes.
	 */
	private PublishClazzTimeActivity activity;

	public PublishResponseHandler(PublishClazzTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		ClassPublishResponseHandler.finishPublish(activity);
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.showToast(activity, "发到个人动态失败");
		ClassPublishResponseHandler.finishPublish(activity);
	}
}
