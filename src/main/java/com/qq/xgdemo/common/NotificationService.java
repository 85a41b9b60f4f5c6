/*
 * Process-wide singleton that writes notification records into a SQLite table through a private
 * SQLiteOpenHelper. save copies each XGNotification getter into a column of the same name and
 * inserts one row. The database file and table are created on the first getWritableDatabase call.
 */
package com.qq.xgdemo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qq.xgdemo.po.XGNotification;

/**
 * 把展示过的推送通知存进本地数据库 (表 notification)
 */
public class NotificationService {

	private static NotificationService instance = null;

	private DBOpenHelper dbOpenHelper;

	private NotificationService(Context context) {
		// The application context keeps the singleton from holding on to whichever Activity first
		// asked for it.
		dbOpenHelper = new DBOpenHelper(context.getApplicationContext());
	}

	/**
	 * synchronized so two threads calling at once cannot build two helpers; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationService(context);
		}
		return instance;
	}

	public void save(XGNotification notification) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("activity", notification.getActivity());
		values.put("notificationActionType", notification.getNotificationActionType());
		values.put("update_time", notification.getUpdate_time());
		// The insert result is not checked, and a repeated msg_id simply adds another row, since
		// only id is a key.
		db.insert("notification", null, values);
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			// Database file name and schema version 1 passed to SQLiteOpenHelper.
			super(context, "XGNotification.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id is assigned by autoincrement; msg_id holds the long as INTEGER and update_time is
			// kept as text.
			db.execSQL("CREATE TABLE IF NOT EXISTS notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT, content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
