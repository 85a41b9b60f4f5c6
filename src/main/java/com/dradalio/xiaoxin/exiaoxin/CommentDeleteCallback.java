/*
 * Handles the server reply to deleting one comment. It updates the comment page's list, count
 * label, empty view and adapter together.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.view.View;

import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧评论页面删除一条评论(DELETE .../comments/{commentId})的回复: 成功后从列表去掉这一条, 评论数减一。
 */
public class CommentDeleteCallback extends AsyncHttpResponseHandler {

	private CommentActivity activity;
	private int position;
	private String commentId;

	public CommentDeleteCallback(CommentActivity activity, int position) {
		this.activity = activity;
		this.position = position;
		// Stores the comment id when the handler is built, so removal matches by id even if rows
		// shift before the reply arrives. A position out of range gives null, and then nothing is
		// removed.
		this.commentId = position >= 0 && position < activity.eventComments.size() ? activity.eventComments.get(position).commentId : null;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// Walks backwards so that removing a row does not shift the indexes still to be checked.
		// Every row with a matching id is removed.
		for (int i = activity.eventComments.size() - 1; i >= 0; i--) {
			if (commentId != null && commentId.equals(activity.eventComments.get(i).commentId)) {
				activity.eventComments.remove(i);
			}
		}
		// Sets the count from the list's new size rather than decrementing the old string.
		activity.event.commentNum = String.valueOf(activity.eventComments.size());
		activity.commentCountView.setText(activity.event.commentNum);
		activity.emptyLayout.setVisibility(activity.eventComments.size() == 0 ? View.VISIBLE : View.GONE);
		activity.eventAdapter.notifyDataSetChanged();
		DialogUtil.showToast(activity, "删除成功");
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.showToast(activity, "删除失败");
	}
}
