/*
 * Reads and writes class membership rows in the CLAZZ table through the shared DbHelper. Each
 * public method locks on the helper, opens it, runs its insert, update, delete or select, and
 * closes it in finally, so calls through this manager never overlap and a failure only prints its
 * stack trace. Reads go through query, which maps every row to a Clazz, turns null columns into ""
 * and orders rows by the ID column.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.Clazz;

import java.util.ArrayList;

/**
 * 班级表 CLAZZ, 登录时由服务器返回的 parentInfos 和 teacherInfos 写入。
 * 每行以 mid(本机用户)和 type 区分; 同一个班级可以有多行(每个孩子、每个科目一行)。
 */
public class ClazzListManager {
	/**
	 * Static, so the helper fetched on first construction is kept for the process; that object is
	 * also the lock for every method.
	 */
	private static DbHelper dbHelper = null;
	private static ClazzListManager clazzListManager = null;
	private String tableName = "CLAZZ";

	private ClazzListManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	/**
	 * Lazy singleton: only the context of the first call reaches DbHelper.getInstance, and later
	 * contexts are ignored.
	 */
	public static ClazzListManager getInstance(Context context) {
		if (clazzListManager == null) {
			clazzListManager = new ClazzListManager(context);
		}
		return clazzListManager;
	}

	/**
	 * 按写入的顺序返回; 没有时为空列表。
	 */
	public ArrayList<Clazz> getAllClazzList(String mid, String type) {
		return query("mid = ? and type = ?", new String[] { mid, type });
	}

	/**
	 * 本机用户在这个班级的所有记录。
	 */
	public ArrayList<Clazz> getOneClazzs(String mid, String classId) {
		return query("mid = ? and classId = ?", new String[] { mid, classId });
	}

	/**
	 * 从不返回 null: 没有时返回字段全为 "" 的 Clazz, 有多条时取第一条。
	 */
	public Clazz getOneClazz(String mid, String classId) {
		ArrayList<Clazz> clazzs = getOneClazzs(mid, classId);
		// When a class has two rows (say one per child), the first one by ID wins.
		return clazzs.size() == 0 ? new Clazz() : clazzs.get(0);
	}

	/**
	 * Appends one row per Clazz tagged with mid and type and removes nothing, so inserting the
	 * same list twice stores it twice; deleteClazzs(mid, type) clears that set beforehand.
	 */
	public void insertAllClazzs(ArrayList<Clazz> clazzs, String mid, String type) {
		synchronized (dbHelper) {
			// All inserts run inside one open/close; an exception stops the loop at the failing
			// item.
			try {
				dbHelper.open();
				for (int i = 0; i < clazzs.size(); i++) {
					Clazz clazz = clazzs.get(i);
					ContentValues values = new ContentValues();
					values.put("mid", mid);
					values.put("type", type);
					values.put("classId", clazz.classId);
					values.put("className", clazz.className);
					values.put("schoolId", clazz.schoolId);
					values.put("schoolName", clazz.schoolName);
					values.put("studentId", clazz.studentId);
					values.put("studentName", clazz.studentName);
					values.put("role", clazz.role);
					values.put("subjectId", clazz.subjectId);
					values.put("subjectName", clazz.subjectName);
					values.put("classBlocked", clazz.classBlocked);
					values.put("disflag", clazz.disflag);
					values.put("shiflag", clazz.shiflag);
					values.put("isnickname", clazz.isnickname);
					values.put("address", clazz.address);
					dbHelper.insert(tableName, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	public void deleteClazzs(String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, "mid = ? and type = ?", new String[] { mid, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 服务器屏蔽或解除屏蔽班级群: blocked 为 "true" / "false"。
	 */
	public void updateClassBlocked(String classId, String type, String blocked, String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("classBlocked", blocked);
				// Matches on classId, type and mid, so every row for that class in the set (one
				// per child or subject) is updated.
				dbHelper.update(tableName, values, "classId = ? and type = ? and mid = ?",
						new String[] { classId, type, mid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 群设置: 免打扰、屏蔽消息、显示昵称。
	 */
	public void updateOneClazz(String classId, String mid, String disflag, String shiflag,
			String isnickname, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("disflag", disflag);
				values.put("shiflag", shiflag);
				values.put("isnickname", isnickname);
				dbHelper.update(tableName, values, "classId = ? and mid = ? and type = ?",
						new String[] { classId, mid, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	private ArrayList<Clazz> query(String selection, String[] args) {
		synchronized (dbHelper) {
			ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, selection, args, null, null, "ID");
				if (cursor != null) {
					// Also handles an empty cursor: moveToFirst fails, isAfterLast is true, and
					// the list stays empty.
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						Clazz clazz = new Clazz();
						clazz.classId = text(cursor, "classId");
						clazz.className = text(cursor, "className");
						clazz.schoolId = text(cursor, "schoolId");
						clazz.schoolName = text(cursor, "schoolName");
						clazz.studentId = text(cursor, "studentId");
						clazz.studentName = text(cursor, "studentName");
						clazz.role = text(cursor, "role");
						clazz.subjectId = text(cursor, "subjectId");
						clazz.subjectName = text(cursor, "subjectName");
						clazz.classBlocked = text(cursor, "classBlocked");
						clazz.disflag = text(cursor, "disflag");
						clazz.shiflag = text(cursor, "shiflag");
						clazz.isnickname = text(cursor, "isnickname");
						clazz.address = text(cursor, "address");
						clazzs.add(clazz);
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
			// Returned from inside the lock; after an exception it holds the rows read so far.
			return clazzs;
		}
	}

	private static String text(Cursor cursor, String column) {
		// Null columns come back as "", so every field of a Clazz read here is non-null.
		String s = cursor.getString(cursor.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
