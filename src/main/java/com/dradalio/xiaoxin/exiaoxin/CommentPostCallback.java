/*
 * Handles the reply to posting a comment. On success it clears the input and reloads the event so
 * the new comment shows. On failure it hides the progress dialog and shows a toast.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧评论页面发评论(POST classes/{classId}/events/{eventId}/comments)的回复:
 * 成功后清空输入框, 再取一次详情显示新评论。
 */
public class CommentPostCallback extends AsyncHttpResponseHandler {

	private CommentActivity activity;

	public CommentPostCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		activity.commentInput.setText("");
		DialogUtil.showToast(activity, "评论成功");
		// Fetches the whole event again instead of adding the comment locally, so the list shown
		// matches the server.
		activity.loadEvent();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgress();
		DialogUtil.showToast(activity, "评论失败");
	}
}
