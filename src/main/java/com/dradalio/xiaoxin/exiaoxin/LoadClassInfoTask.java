/*
 * Reads one page of cached events for the given class on a background thread and posts them to
 * ActivityHandler as LOCAL_FIRST. The class id comes from the constructor, while page number, page
 * size and offset are read from the activity when run starts.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.ArrayList;

import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.model.EventItem;

/**
 * 旧班级时光页面打开或换班级时: 在后台读这个班级缓存的第一页动态, 交给 ActivityHandler。
 */
public class LoadClassInfoTask extends Thread {

	private ClassTimeActivity activity;
	private String classId;

	public LoadClassInfoTask(ClassTimeActivity activity, String classId) {
		this.activity = activity;
		this.classId = classId;
	}

	@Override
	public void run() {
		ArrayList<EventItem> events = ActivityHandler.toEvents(ClazzTimeManager.getInstance(activity)
				.getPortionClazzTimeList(activity.userId, activity.pageNumber, activity.pageSize, classId,
						activity.eventOffset));
		ActivityHandler.send(activity, ActivityHandler.LOCAL_FIRST, events);
	}
}
