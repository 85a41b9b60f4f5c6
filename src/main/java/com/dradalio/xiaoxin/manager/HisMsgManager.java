/*
 * Keeps one conversation-list row per (mid, fromId) pair in the HISMSG table, holding that
 * conversation's latest message, unread count and flags. One lazily created instance reaches the
 * database through a static DbHelper. Each public method locks on dbHelper, opens it, does one
 * read or write and closes it in a finally block, so callers need no open/close order. Reads turn
 * null columns into "" through text(). Exceptions are printed and swallowed, so a failure shows up
 * only as an empty result or a skipped write.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.HisMsg;

/**
 * 会话列表表 HISMSG: 每个会话(mid + fromId)一行, 保存最后一条消息。
 */
public class HisMsgManager {
	/**
	 * Static, so it is set by the first constructor call, and later contexts passed to getInstance
	 * are ignored.
	 */
	private static DbHelper dbHelper = null;
	private static HisMsgManager hisMsgManager = null;
	private String tableName = "HISMSG";

	private HisMsgManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	/**
	 * Returns the same instance on every call once it exists, so the context matters only on the
	 * first call.
	 */
	public static HisMsgManager getInstance(Context context) {
		if (hisMsgManager == null) {
			hisMsgManager = new HisMsgManager(context);
		}
		return hisMsgManager;
	}

	/**
	 * 同一个会话已有一行时改写它, 否则新增一行。
	 */
	public void insertHisMsg(HisMsg hisMsg) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("mid", hisMsg.mid);
				values.put("fromId", hisMsg.fromId);
				values.put("isDel", hisMsg.isDel);
				values.put("msgImg", hisMsg.msgImg);
				values.put("msgText", hisMsg.msgText);
				values.put("msgTime", hisMsg.msgTime);
				values.put("msgTitle", hisMsg.msgTitle);
				values.put("chatType", hisMsg.chatType);
				values.put("newNums", hisMsg.newNums);
				values.put("flag1", hisMsg.flag1);
				// Upsert: update reports how many rows matched, and the same values are inserted
				// only when that count is 0. For example, saving a HisMsg with the same mid and
				// fromId twice leaves one row, which the second call rewrites.
				if (dbHelper.update(tableName, values, "mid = ? and fromId = ?",
						new String[] { hisMsg.mid, hisMsg.fromId }) == 0) {
					dbHelper.insert(tableName, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when a put or the update throws, so the helper is closed after every
				// call.
				dbHelper.close();
			}
		}
	}

	/**
	 * 从不返回 null: 没有这个会话时返回字段全为 "" 的 HisMsg。
	 */
	public HisMsg getOneHisMsg(String mid, String fromId) {
		synchronized (dbHelper) {
			HisMsg hisMsg = new HisMsg();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ? and fromId = ?",
						new String[] { mid, fromId }, null, null, null);
				// When no row matches, hisMsg stays as it was constructed.
				if (cursor != null && cursor.moveToFirst()) {
					hisMsg.mid = text(cursor, "mid");
					hisMsg.fromId = text(cursor, "fromId");
					hisMsg.isDel = text(cursor, "isDel");
					hisMsg.msgImg = text(cursor, "msgImg");
					hisMsg.msgText = text(cursor, "msgText");
					hisMsg.msgTime = text(cursor, "msgTime");
					hisMsg.msgTitle = text(cursor, "msgTitle");
					hisMsg.chatType = text(cursor, "chatType");
					hisMsg.newNums = text(cursor, "newNums");
					hisMsg.flag1 = text(cursor, "flag1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return hisMsg;
		}
	}

	/**
	 * 本机用户的全部会话, 以 fromId 为键(填入 Global.hismsg)。
	 */
	public java.util.HashMap<String, HisMsg> getAllHisMsg(String mid) {
		synchronized (dbHelper) {
			java.util.HashMap<String, HisMsg> map = new java.util.HashMap<String, HisMsg>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ?", new String[] { mid }, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					HisMsg hisMsg = new HisMsg();
					hisMsg.mid = text(cursor, "mid");
					hisMsg.fromId = text(cursor, "fromId");
					hisMsg.isDel = text(cursor, "isDel");
					hisMsg.msgImg = text(cursor, "msgImg");
					hisMsg.msgText = text(cursor, "msgText");
					hisMsg.msgTime = text(cursor, "msgTime");
					hisMsg.msgTitle = text(cursor, "msgTitle");
					hisMsg.chatType = text(cursor, "chatType");
					hisMsg.newNums = text(cursor, "newNums");
					hisMsg.flag1 = text(cursor, "flag1");
					// Keyed by fromId alone because every row here already has the same mid; if
					// two rows share a fromId, the one read later replaces the earlier one.
					map.put(hisMsg.fromId, hisMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return map;
		}
	}

	/**
	 * Arguments come in (fromId, mid) order, unlike getOneHisMsg's (mid, fromId); a row goes only
	 * when both match.
	 */
	public void deleteOneHisMsg(String fromId, String mid) {
		delete("fromId = ? and mid = ?", new String[] { fromId, mid });
	}

	/**
	 * Removes every conversation row of this user.
	 */
	public void clear(String mid) {
		delete("mid = ?", new String[] { mid });
	}

	/**
	 * 改写会话的最后一条消息内容(清空聊天记录时为 "")。
	 */
	public void updateMsgText(String mid, String msgText, String fromId) {
		// Parameter order is (mid, msgText, fromId); only msgText changes, and nothing is inserted
		// when no row matches.
		ContentValues values = new ContentValues();
		values.put("msgText", msgText);
		update(values, "mid = ? and fromId = ?", new String[] { mid, fromId });
	}

	/**
	 * 新的班级动态: 改写会话的内容和时间。
	 */
	public void updateMsgDt(String mid, String fromId, String msgText, String msgTime) {
		ContentValues values = new ContentValues();
		values.put("msgText", msgText);
		values.put("msgTime", msgTime);
		update(values, "mid = ? and fromId = ?", new String[] { mid, fromId });
	}

	/**
	 * 清除聊天记录后, 所有会话的最后一条消息内容都为 ""。
	 */
	public void updateAllMsgText(String mid) {
		// Touches only msgText; times, unread counts and flags of every row stay as they were.
		ContentValues values = new ContentValues();
		values.put("msgText", "");
		update(values, "mid = ?", new String[] { mid });
	}

	/**
	 * Used by the update methods; a match count of 0 is simply ignored here, unlike in
	 * insertHisMsg.
	 */
	private void update(ContentValues values, String where, String[] args) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.update(tableName, values, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	private void delete(String where, String[] args) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Needs the column to be present in the cursor, which the null projection (all columns) used
	 * by both readers provides.
	 */
	private static String text(Cursor cursor, String column) {
		String s = cursor.getString(cursor.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
