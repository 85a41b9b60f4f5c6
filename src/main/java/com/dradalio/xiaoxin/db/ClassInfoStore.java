/*
 * Singleton that fetches one class's cached event times for a user from ClazzStartEndTimeManager.
 * The times come back in the order newest, oldest, then server update.
 */
package com.dradalio.xiaoxin.db;

import android.content.Context;

import com.dradalio.xiaoxin.manager.ClazzStartEndTimeManager;

/**
 * 旧班级时光页面读某班级已缓存动态的时间范围: 与 ClazzStartEndTimeManager 同一张表。
 */
public class ClassInfoStore {

	private static ClassInfoStore instance;
	private Context context;

	private ClassInfoStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ClassInfoStore getInstance(Context context) {
		if (instance == null) {
			instance = new ClassInfoStore(context);
		}
		return instance;
	}

	/**
	 * {最新动态时间, 最旧动态时间, 服务器更新时间}; 没有缓存时三项都是 ""。
	 */
	public String[] getClassInfo(String uid, String classId) {
		// ActivityHandler.saveTimes writes these same three values in the same order, as
		// firstInfo, secondInfo and thirdInfo.
		return ClazzStartEndTimeManager.getInstance(context).getTime(uid, classId);
	}
}
