/*
 * Writes notification data to kidsystem.db: it upserts a per-device new-message state,
 * bulk-inserts custody notices and updates states. Multi-step writes run in a transaction, and a
 * write that is not marked successful is rolled back by endTransaction.
 */
package com.selravan.kids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.selravan.kids.model.ContactInfo;

import java.util.ArrayList;

public class MessageDao {
	private static MessageDao instance;
	private KidSystemDbHelper helper;
	private SQLiteDatabase database;

	public MessageDao(Context mContext) {
		super();
		this.helper = new KidSystemDbHelper(mContext);
		this.database = helper.getWritableDatabase();
	}

	public static MessageDao getInstance(Context ctx) {
		if (MessageDao.instance == null) {
			MessageDao.instance = new MessageDao(ctx);
		}
		return MessageDao.instance;
	}

	//更新或者起始新消息
	public void upsertNewMessage(String terminalId, int state) {
		database.beginTransaction();
		try {
			Cursor cursor = database.query("new_message", null, "terminalid=?", new String[] { terminalId }, null,
					null, null);
			// Any existing row for the terminal triggers an update of every matching row instead
			// of an insert.
			boolean exists = cursor != null && cursor.getCount() > 0;
			cursor.close();
			if (exists) {
				updateMessageState(terminalId, state);
			} else {
				// The null _id lets SQLite assign the key. The values go in as state, then
				// terminal ID.
				String insert = "INSERT INTO new_message VALUES(null,?,?)";
				database.execSQL(insert, new Object[] { state, terminalId });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	//保存托管通知信息表
	public void saveCustodyLogs(ArrayList<ContactInfo> contactInfos) {

		// 数据库操作
		database.beginTransaction();
		try {

				// All rows commit together; an exception in any insert leaves none of them stored.
				for (ContactInfo info : contactInfos) {

					String sql = "INSERT INTO custody_log VALUES(null,?,?,?,?,?,?,?)";
					// Getters map by position to content, imei, userterminalid, terminalidname,
					// fencingname, terminalid and time.
					database.execSQL(sql,
							new Object[] { info.getAvatar(),info.getPhone(), info.getEmail(),info.getCity(),
									info.getRemark(),info.getAddress(),info.getNickname()});

				}
			// 设置事务执行成功状态
			database.setTransactionSuccessful();
		} finally {
			// 结束事务
			database.endTransaction();
		}
	}

	public void updateMessageState(String terminalId, int state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		// With no row for the terminal nothing changes; upsertNewMessage handles the insert case.
		database.update("new_message", cv, "terminalid=?", new String[] { terminalId });
	
	}
}
