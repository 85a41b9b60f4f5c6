/*
 * Caches class feed events (ClazzTime) in the CLAZZTIME table, keyed by the local user mid. Lists
 * come back a page at a time, newest createTime first, with rows mapped by column name. Inserts
 * append rows, and updateClazzTime rewrites them by eventId; both go through the shared toValues
 * mapping. Every method locks on the shared DbHelper, opens it, runs its statements and closes it
 * in finally, printing and swallowing any exception.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.ClazzTime;

import java.util.ArrayList;

/**
 * 班级动态表 CLAZZTIME, 按本机用户(mid)保存从服务器取到的动态, 供离线分页读取。
 */
public class ClazzTimeManager {
	/**
	 * Static helper fetched on first construction; it is also the lock object for every method
	 * here.
	 */
	private static DbHelper dbHelper = null;
	private static ClazzTimeManager clazzTimeManager = null;
	private String tableName = "CLAZZTIME";

	private ClazzTimeManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static ClazzTimeManager getInstance(Context context) {
		if (clazzTimeManager == null) {
			clazzTimeManager = new ClazzTimeManager(context);
		}
		return clazzTimeManager;
	}

	/**
	 * 某班级的一页动态, 最新的在前。pageIndex 从 1 开始; index 是刷新后新插到最前面的条数,
	 * 整个窗口向后移动这么多条。
	 */
	public ArrayList<ClazzTime> getPortionClazzTimeList(String mid, int pageIndex, int rows,
			String classId, int index) {
		synchronized (dbHelper) {
			ArrayList<ClazzTime> list = new ArrayList<ClazzTime>();
			Cursor cursor = null;
			try {
				// Builds an "offset,count" limit string with offset = index + (pageIndex - 1) *
				// rows. For pageIndex 2, rows 10 and index 3 (three new items refreshed in at the
				// top), the offset is 13 and the string is "13,10", skipping the first page plus
				// the three newcomers.
				String range = String.valueOf(index + (pageIndex - 1) * rows) + ","
						+ String.valueOf(rows);
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ? and classId = ?",
						new String[] { mid, classId }, null, null, "createTime desc", range);
				if (cursor != null) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						ClazzTime clazzTime = new ClazzTime();
						clazzTime.eventId = cursor.getString(cursor.getColumnIndex("eventId"));
						clazzTime.classId = cursor.getString(cursor.getColumnIndex("classId"));
						clazzTime.className = cursor.getString(cursor.getColumnIndex("className"));
						clazzTime.userId = cursor.getString(cursor.getColumnIndex("userId"));
						clazzTime.fullName = cursor.getString(cursor.getColumnIndex("fullName"));
						clazzTime.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
						clazzTime.eventInfo = cursor.getString(cursor.getColumnIndex("eventInfo"));
						clazzTime.eventImage = cursor.getString(cursor.getColumnIndex("eventImage"));
						clazzTime.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
						clazzTime.deleteTime = cursor.getString(cursor.getColumnIndex("deleteTime"));
						clazzTime.isDelete = cursor.getString(cursor.getColumnIndex("isDelete"));
						clazzTime.commentNum = cursor.getString(cursor.getColumnIndex("commentNum"));
						clazzTime.favouriteNum = cursor.getString(cursor.getColumnIndex("favouriteNum"));
						clazzTime.isFavourite = cursor.getString(cursor.getColumnIndex("isFavourite"));
						list.add(clazzTime);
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
			// Unlike the CLAZZ reader, fields here may be null; the list is empty when nothing
			// matches or the read fails.
			return list;
		}
	}

	/**
	 * Appends one row per event tagged with mid, without looking for an existing eventId first.
	 */
	public void insertAllClazzTime(ArrayList<ClazzTime> list, String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				for (int i = 0; i < list.size(); i++) {
					ContentValues values = toValues(list.get(i));
					values.put("mid", mid);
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
	 * 服务器返回的已改动的动态: 按 eventId 改写本地的那一行。
	 */
	public void updateClazzTime(ArrayList<ClazzTime> list, String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				for (int i = 0; i < list.size(); i++) {
					ClazzTime clazzTime = list.get(i);
					// toValues leaves mid out, so each row keeps its owner and only the event
					// fields are rewritten; an event not yet stored is not added.
					dbHelper.update(tableName, toValues(clazzTime), "eventId = ? and mid = ?",
							new String[] { clazzTime.eventId, mid });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 点赞或取消: isFavourite "1" / "0" 和新的点赞数。
	 */
	public void updateZan(String eventId, String isFavourite, String favouriteNum, String userId) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				// Matched by eventId and userId rather than mid; the liked flag and the count are
				// written in one statement.
				dbHelper.update(tableName, new String[] { "isFavourite", "favouriteNum" },
						new String[] { isFavourite, favouriteNum }, "eventId = ? and userId = ?",
						new String[] { eventId, userId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 用户改名后, 他发的动态显示新名字。
	 */
	public void updateUserName(String userId, String oldName, String newName) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				// Only rows still showing oldName change, so rows that already carry a different
				// name for that user are left alone.
				dbHelper.update(tableName, new String[] { "fullName" }, new String[] { newName },
						"userId = ? and fullName = ?", new String[] { userId, oldName });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * deleteClazzTime and deleteAllClazzTime share delete, and both are scoped to mid.
	 */
	public void deleteClazzTime(String eventId, String mid) {
		delete("eventId = ? and mid = ?", new String[] { eventId, mid });
	}

	public void deleteAllClazzTime(String mid) {
		delete("mid = ?", new String[] { mid });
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
	 * Shared by insert and update so both write the same fourteen columns; mid is added only by
	 * insertAllClazzTime.
	 */
	private ContentValues toValues(ClazzTime clazzTime) {
		ContentValues values = new ContentValues();
		values.put("eventId", clazzTime.eventId);
		values.put("classId", clazzTime.classId);
		values.put("className", clazzTime.className);
		values.put("userId", clazzTime.userId);
		values.put("fullName", clazzTime.fullName);
		values.put("avatar", clazzTime.avatar);
		values.put("eventInfo", clazzTime.eventInfo);
		values.put("eventImage", clazzTime.eventImage);
		values.put("createTime", clazzTime.createTime);
		values.put("deleteTime", clazzTime.deleteTime);
		values.put("isDelete", clazzTime.isDelete);
		values.put("commentNum", clazzTime.commentNum);
		values.put("favouriteNum", clazzTime.favouriteNum);
		values.put("isFavourite", clazzTime.isFavourite);
		return values;
	}
}
