/*
 * Handles the reply to a like or unlike request. It flips the event's liked flag locally, moves
 * the count by one, and updates the heart icon and count text. It then reloads the event so the
 * list of likers matches the server. canFavourite is set back to true on both success and failure,
 * which lets the button be used again.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧评论页面点赞 / 取消赞(PUT classes/{classId}/events/{eventId})的回复:
 * 成功后改写是否已赞和点赞数, 再取一次详情刷新点赞的人。
 */
public class EventLikeCallback extends AsyncHttpResponseHandler {

	private CommentActivity activity;

	public EventLikeCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		activity.canFavourite = true;
		// favouriteNum is a string, and a null or non-numeric value falls back to 0. A like then
		// shows 1, and an unlike stays at 0 instead of going below zero.
		int count = 0;
		try {
			count = Integer.parseInt(activity.event.favouriteNum);
		} catch (Exception e) {
		}
		if ("1".equals(activity.event.isFavourite)) {
			activity.event.isFavourite = "0";
			activity.event.favouriteNum = String.valueOf(count > 0 ? count - 1 : 0);
			activity.favouriteIcon.setBackgroundResource(R.drawable.heart_icon);
		} else {
			activity.event.isFavourite = "1";
			activity.event.favouriteNum = String.valueOf(count + 1);
			activity.favouriteIcon.setBackgroundResource(R.drawable.heart_red_icon);
		}
		activity.favouriteCountView.setText(activity.event.favouriteNum);
		activity.loadEvent();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		activity.canFavourite = true;
		DialogUtil.showToast(activity, "操作失败");
	}
}
