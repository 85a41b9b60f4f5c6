/*
 * When a comment row is tapped, offers deletion only if the current user wrote the comment. It
 * then passes the comment id, event id and list index to the activity.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.model.CommentItem;

/**
 * 旧评论页面点一条评论: 自己的评论问是否删除(列表第 0 项是动态头部, 评论从第 1 项起)。
 */
public class CommentItemClickListener implements AdapterView.OnItemClickListener {

	private CommentActivity activity;

	public CommentItemClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions include header views, so subtracting the header count gives the comment
		// index. Example: with one header, position 1 is comment 0.
		final int index = position - activity.commentList.getHeaderViewsCount();
		if (index < 0 || index >= activity.eventComments.size()) {
			return;
		}
		final CommentItem item = activity.eventComments.get(index);
		// Comments by other users are ignored. activity.userId must be non-null, since equals is
		// called on it.
		if (!activity.userId.equals(item.userId)) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage("是否删除这条评论?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.deleteComment(item.commentId, activity.event.eventId, index);
					}
				}).setNegativeButton("取消", null).show();
	}
}
