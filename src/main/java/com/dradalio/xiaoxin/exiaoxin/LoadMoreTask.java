/*
 * Reads the next cached page of events for activity.classId on a background thread and posts it to
 * ActivityHandler as LOCAL_MORE. Class id, page number, size and offset are all read from the
 * activity at the moment run executes.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.ArrayList;

import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.model.EventItem;

/**
 * 旧班级时光页面滑到底部: 在后台读缓存的下一页动态, 交给 ActivityHandler。
 */
public class LoadMoreTask extends Thread {

	private ClassTimeActivity activity;

	public LoadMoreTask(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList<EventItem> events = ActivityHandler.toEvents(ClazzTimeManager.getInstance(activity)
				.getPortionClazzTimeList(activity.userId, activity.pageNumber, activity.pageSize,
						activity.classId, activity.eventOffset));
		ActivityHandler.send(activity, ActivityHandler.LOCAL_MORE, events);
	}
}
