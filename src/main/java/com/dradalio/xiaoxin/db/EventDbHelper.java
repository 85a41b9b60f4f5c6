/*
 * Singleton that rewrites the like flag, like count and comment count of one cached class event
 * for one local user. It goes through the shared DbHelper and holds that helper's lock across
 * open, update and close.
 */
package com.dradalio.xiaoxin.db;

import android.content.Context;

/**
 * 旧页面改写已缓存的班级动态(CLAZZTIME 表)的赞和评论数。
 */
public class EventDbHelper {

	private static EventDbHelper instance;
	private DbHelper dbHelper;

	private EventDbHelper(Context context) {
		dbHelper = DbHelper.getInstance(context);
	}

	public static synchronized EventDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EventDbHelper(context);
		}
		return instance;
	}

	/**
	 * 本机用户(mid)缓存的这条动态的 isFavourite、favouriteNum、commentNum。
	 */
	public void updateEvent(String eventId, String isFavourite, String favouriteNum,
			String commentNum, String mid) {
		// Locking on dbHelper stops another Manager from closing the connection between open and
		// update. Errors are printed, and the connection is closed regardless.
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.update("CLAZZTIME", new String[] { "isFavourite", "favouriteNum",
						"commentNum" }, new String[] { isFavourite, favouriteNum, commentNum },
						"eventId = ? and mid = ?", new String[] { eventId, mid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}
}
