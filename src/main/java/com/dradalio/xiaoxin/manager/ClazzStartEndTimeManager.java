/*
 * Stores the three time strings for the class feed in CLAZZSTARTENDTIME, one row per user and
 * class. Writes are an upsert: they update the row matching mid and classId and insert only when
 * no row changed. getTime reads the values back as a three-slot array. Each method locks on the
 * shared DbHelper and opens and closes it around its work.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;

/**
 * 班级动态已取到的时间表 CLAZZSTARTENDTIME: 每个本机用户(mid)、每个班级一行,
 * 记着最新一条(startTime)、最旧一条(endTime)的时间和服务器的更新时间(updateTime)。
 */
public class ClazzStartEndTimeManager {
	private static DbHelper dbHelper = null;
	private static ClazzStartEndTimeManager manager = null;
	private String tableName = "CLAZZSTARTENDTIME";

	private ClazzStartEndTimeManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static ClazzStartEndTimeManager getInstance(Context context) {
		if (manager == null) {
			manager = new ClazzStartEndTimeManager(context);
		}
		return manager;
	}

	/**
	 * 记下某班级的三个时间; 已有这一行时改写它。
	 */
	public void insertStartEndUpdateTime(String mid, String classId, String startTime,
			String endTime, String updateTime) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("mid", mid);
				values.put("classId", classId);
				values.put("startTime", startTime);
				values.put("endTime", endTime);
				values.put("updateTime", updateTime);
				int n = dbHelper.update(tableName, values, "mid = ? and classId = ?",
						new String[] { mid, classId });
				// n is the number of rows the update touched; zero means this class has no row
				// yet, so the values are inserted instead, which keeps one row per mid and
				// classId.
				if (n == 0) {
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
	 * 改写某班级的三个时间(没有这一行时新加)。
	 */
	public void updateTime(String mid, String classId, String startTime, String endTime,
			String updateTime) {
		// Uses the same upsert as insertStartEndUpdateTime; both names lead to one code path.
		insertStartEndUpdateTime(mid, classId, startTime, endTime, updateTime);
	}

	/**
	 * 某班级的 {startTime, endTime, updateTime}; 没有记录时三项都是 ""。
	 */
	public String[] getTime(String mid, String classId) {
		synchronized (dbHelper) {
			// Preset to empty strings so the array always has three non-null slots, even when
			// nothing matches or the read fails.
			String[] time = new String[] { "", "", "" };
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, new String[] { "startTime", "endTime",
						"updateTime" }, "mid = ? and classId = ?", new String[] { mid, classId },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// Indexes follow the projection order: 0 startTime, 1 endTime, 2 updateTime.
					// Only the first matching row is read.
					for (int i = 0; i < 3; i++) {
						String s = cursor.getString(i);
						time[i] = s == null ? "" : s;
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
			return time;
		}
	}

	/**
	 * 删除本机用户的所有记录(清缓存时)。
	 */
	public void deleteStartEndUpdateTimeAll(String mid) {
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
