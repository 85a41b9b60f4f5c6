/*
 * SQLite store in notice_detail.db with one row per notice id, holding the text, recipients, state
 * and a read flag. Each call opens the database and closes it before returning, so no handle stays
 * open between calls. Every write replaces the whole row, and setRead is such a write with isRead
 * set to true.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


/**
 * 作业 / 班级通知页面在本机记下每条(按 id)的正文、接收对象、状态和是否已读。
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "notice_detail.db";
	private static final String TABLE = "NOTICEDETAIL";

	public DBHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// noticeId is the primary key, so an insert with CONFLICT_REPLACE overwrites the earlier
		// row. isRead is stored as 0 or 1.
		db.execSQL("create table if not exists " + TABLE
				+ " (noticeId text primary key, text text, noticeTo text, state text, isRead integer)");
	}

	/**
	 * The schema is only at version 1, so this upgrade hook never runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 这条作业 / 通知; 没有记录时为 null */
	public NoticeDetail getNoticeDetail(String noticeId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "text", "noticeTo", "state", "isRead" },
				"noticeId = ?", new String[] { noticeId }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Column indexes follow the projection above: 0 text, 1 noticeTo, 2 state, 3
				// isRead. Any value other than 1 reads as unread.
				return new NoticeDetail(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getInt(3) == 1);
			}
			return null;
		} finally {
			// The finally block runs even after the return inside try, so the cursor and then the
			// database are always closed.
			cursor.close();
			db.close();
		}
	}

	public void addNoticeDetail(String noticeId, NoticeDetail detail) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Replaces any row with the same id, so all four columns are overwritten rather than
			// merged.
			db.insertWithOnConflict(TABLE, null, toValues(noticeId, detail), SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/** 记下已读(没有记录时新加一条) */
	public void setRead(String noticeId, NoticeDetail detail) {
		// Also changes the caller's object, so its isRead is true after this call.
		detail.isRead = true;
		addNoticeDetail(noticeId, detail);
	}

	private static ContentValues toValues(String noticeId, NoticeDetail detail) {
		ContentValues values = new ContentValues();
		values.put("noticeId", noticeId);
		values.put("text", detail.text);
		values.put("noticeTo", detail.noticeTo);
		values.put("state", detail.state);
		values.put("isRead", detail.isRead ? 1 : 0);
		return values;
	}
}
