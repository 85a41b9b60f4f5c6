/*
 * Lets a Comment be used where a CommentItem is expected by copying its six fields into a new
 * instance.
 */
package com.dradalio.xiaoxin.model;

/**
 * 旧评论页面的一条评论或点赞: 与 Comment 相同的字段。
 */
public class CommentItem extends Comment {
	private static final long serialVersionUID = -3170468052613826423L;

	public CommentItem() {
	}

	public CommentItem(Comment c) {
		avatar = c.avatar;
		userName = c.userName;
		createTime = c.createTime;
		commentInfo = c.commentInfo;
		userId = c.userId;
		commentId = c.commentId;
	}
}
