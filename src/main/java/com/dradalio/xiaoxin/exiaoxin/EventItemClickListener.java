/*
 * Opens the comment screen for a tapped event in the old class-time list. The static openComments
 * records the row first, so the result can later be matched to the row it updates.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.view.View;

import com.dradalio.xiaoxin.adapter.EventAdapter;

/**
 * 旧班级时光页面点一条动态: 打开它的评论页(CommentActivity, extra "clazzTime"),
 * 返回时(结果码 20)页面按 selectedEventIndex 改写这一条的评论数和赞。
 */
public class EventItemClickListener implements EventAdapter.EventListener {

	private ClassTimeActivity activity;

	public EventItemClickListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(View v, int position) {
		openComments(activity, position);
	}

	/**
	 * selectedEventIndex must be set before the screen starts, because the result for request code
	 * 20 is applied to whichever row it names.
	 */
	static void openComments(ClassTimeActivity activity, int position) {
		activity.selectedEventIndex = position;
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra("clazzTime", activity.eventList.get(position));
		activity.startActivityForResult(intent, 20);
	}
}
