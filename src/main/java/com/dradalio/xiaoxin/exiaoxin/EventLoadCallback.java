/*
 * Fills the old comment screen from an event-detail reply: comments go into eventComments and
 * likers into favouriteItems. The event's comment count, like count and liked flag are recomputed
 * from those list sizes rather than read from count fields. Both adapters are notified at the end,
 * so the header and the comment list redraw together.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import android.view.View;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.model.CommentAll;
import com.dradalio.xiaoxin.model.CommentItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧评论页面取动态详情(GET classes/{classId}/events/{eventId})的回复:
 * 评论放进评论列表, 点赞的人放进头部的格子, 评论数、点赞数和自己是否已赞随之改写。
 */
public class EventLoadCallback extends AsyncHttpResponseHandler {

	private CommentActivity activity;

	public EventLoadCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		DialogUtil.dismissProgress();
		CommentAll all = JsonUtil.getCommentJson(content);
		// An unparsable reply leaves the lists and counts as they were. The progress dialog has
		// already been dismissed above, so it does not stay open.
		if (all == null) {
			return;
		}
		activity.eventComments.clear();
		for (Comment c : all.commentList) {
			activity.eventComments.add(new CommentItem(c));
		}
		activity.favouriteItems.clear();
		// liked becomes true if any liker's userId equals the current user's. For example, three
		// likers with one match give favouriteNum "3" and isFavourite "1".
		boolean liked = false;
		for (Comment c : all.zanList) {
			activity.favouriteItems.add(new CommentItem(c));
			if (activity.userId.equals(c.userId)) {
				liked = true;
			}
		}
		activity.event.commentNum = String.valueOf(activity.eventComments.size());
		activity.event.favouriteNum = String.valueOf(activity.favouriteItems.size());
		activity.event.isFavourite = liked ? "1" : "0";
		activity.commentCountView.setText(activity.event.commentNum);
		activity.favouriteCountView.setText(activity.event.favouriteNum);
		activity.favouriteIcon.setBackgroundResource(liked ? R.drawable.heart_red_icon : R.drawable.heart_icon);
		// The empty-state layout shows only when there are zero comments; likers do not count
		// toward it.
		activity.emptyLayout.setVisibility(activity.eventComments.size() == 0 ? View.VISIBLE : View.GONE);
		activity.commentsAdapter.notifyDataSetChanged();
		activity.eventAdapter.notifyDataSetChanged();
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.dismissProgress();
		DialogUtil.showToast(activity, "获取评论失败");
	}
}
