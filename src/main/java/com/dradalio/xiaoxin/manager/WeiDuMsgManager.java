/*
 * Saves a map of conversation id to unread count for each local user in the WEIDUMSG table and
 * reads it back as a HashMap. Saving replaces the user's rows as a whole, loading returns whatever
 * is stored, and deleteAll drops the rows. Every call locks on the static dbHelper and opens and
 * closes it around its work, printing and swallowing exceptions.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 未读消息数表 WEIDUMSG: 退出时保存 Global.UpdateMsg(每个会话的未读数), 下次登录时读回。
 */
public class WeiDuMsgManager {
	private static DbHelper dbHelper = null;
	private static WeiDuMsgManager weiDuMsgManager = null;
	private String tableName = "WEIDUMSG";

	private WeiDuMsgManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static WeiDuMsgManager getInstance(Context context) {
		if (weiDuMsgManager == null) {
			weiDuMsgManager = new WeiDuMsgManager(context);
		}
		return weiDuMsgManager;
	}

	/**
	 * 用 map 替换本机用户已保存的未读数。
	 */
	public void insertAllWeiDuMsg(Map<String, Integer> map, String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				// Clearing first makes the stored rows mirror the map, and an empty map leaves no
				// rows for mid; if an insert throws, only the entries inserted before it remain.
				dbHelper.delete(tableName, "mid = ?", new String[] { mid });
				Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Integer> entry = it.next();
					ContentValues values = new ContentValues();
					values.put("mid", mid);
					values.put("fromId", entry.getKey());
					values.put("num", entry.getValue());
					dbHelper.insert(tableName, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 会话 id 到未读数; 没有时为空的 map。
	 */
	public Map<String, Integer> getAllWeiDuMsgList(String mid) {
		synchronized (dbHelper) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ?", new String[] { mid }, null,
						null, null);
				if (cursor != null) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						// If two rows share a fromId, the one read later wins.
						map.put(cursor.getString(cursor.getColumnIndex("fromId")),
								cursor.getInt(cursor.getColumnIndex("num")));
					}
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

	public void deleteAll(String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, "mid = ?", new String[] { mid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}
}
