/*
 * On a long press in the old class-time list, stores the event's text for the copy action and
 * opens the options popup.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

import com.dradalio.xiaoxin.adapter.EventAdapter;

/**
 * 旧班级时光页面长按一条动态: 记下它的文字, 弹出操作框(复制 / 取消)。
 */
public class EventLongClickListener implements EventAdapter.EventListener {

	private ClassTimeActivity activity;

	public EventLongClickListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(View v, int position) {
		String info = activity.eventList.get(position).eventInfo;
		// Null text is stored as an empty string, so the copy action never receives null.
		activity.eventTextToCopy = info == null ? "" : info;
		activity.showOptionsPopup();
	}
}
