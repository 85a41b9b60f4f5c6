/*
 * Comment list for the older comment screen. It hands its CommentItem list to CommentListAdapter
 * through an unchecked cast, so rows render exactly as there.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.model.CommentItem;
import com.dradalio.xiaoxin.model.EventItem;

/**
 * 旧评论页面的评论列表: 与 CommentListAdapter 的评论行相同。
 */
public class EventCommentAdapter extends CommentListAdapter {

	@SuppressWarnings("unchecked")
	public EventCommentAdapter(ArrayList<CommentItem> list, Context ctx, EventItem event) {
		super((ArrayList<Comment>) (ArrayList<?>) list, ctx, event);
	}
}
