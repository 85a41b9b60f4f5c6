/*
 * Handles the reply to deleting a class event. On success it removes the event from the page list
 * and the local cache, then refreshes the adapter.
 */
package com.dradalio.xiaoxin.exiaoxin;

import org.apache.http.Header;

import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧班级时光页面删除一条动态(DELETE classes/{classId}/events/{eventId})的回复:
 * 成功后从列表和缓存中去掉这一条。
 */
public class DeleteEventCallback extends AsyncHttpResponseHandler {

	private ClassTimeActivity activity;
	private String eventId;

	public DeleteEventCallback(ClassTimeActivity activity, String eventId) {
		this.activity = activity;
		this.eventId = eventId;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		// Matches by id rather than by position, and removes only the first match.
		for (int i = 0; i < activity.eventList.size(); i++) {
			if (eventId.equals(activity.eventList.get(i).eventId)) {
				activity.eventList.remove(i);
				break;
			}
		}
		// The cache delete is keyed by event id and the current user, and runs even if no list row
		// matched.
		ClazzTimeManager.getInstance(activity).deleteClazzTime(eventId, activity.userId);
		activity.eventAdapter.notifyDataSetChanged();
		DialogUtil.showToast(activity, "删除成功");
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.showToast(activity, "删除失败");
	}
}
