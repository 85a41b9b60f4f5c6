/*
 * Comment button handler on an event row. It opens the event's comments through
 * EventItemClickListener.openComments, the same as a row tap.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

import com.dradalio.xiaoxin.adapter.EventAdapter;

/**
 * 旧班级时光页面点一条动态的评论: 打开它的评论页, 同点这一条。
 */
public class EventCommentListener implements EventAdapter.EventListener {

	private ClassTimeActivity activity;

	public EventCommentListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(View v, int position) {
		EventItemClickListener.openComments(activity, position);
	}
}
