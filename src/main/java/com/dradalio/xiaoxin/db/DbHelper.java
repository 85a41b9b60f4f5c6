/*
 * SQLite helper shared as a process-wide singleton. It defines fourteen text-column tables,
 * creates all of them when the file is first made, and exposes synchronized insert, update, delete
 * and select wrappers that open the connection lazily through db(). Callers never need to call
 * open() first. The friend-list helpers close the connection in their finally blocks, so any
 * Cursor from select must be read and closed before such a call. saveFriends only appends rows to
 * USERINFO, so rows already stored for the same mid and type remain, and saving twice duplicates
 * them.
 */
package com.dradalio.xiaoxin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradalio.xiaoxin.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库。各个 Manager 共用一个实例, 在 synchronized (dbHelper) 中 open、读写、close。
 * 数据库在第一次用到时才打开; close 之后再用会重新打开。
 * 所有字段都是文本, 行以 mid(本机用户)区分。
 */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper opens the file by this name, so a different name opens a separate, empty
	 * database.
	 */
	private static final String DB_NAME = "xiaoxin.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade, which only re-runs the CREATE TABLE IF
	 * NOT EXISTS statements. Tables that already exist keep their current columns and rows.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * The single shared instance. Its methods are synchronized on this object, and Managers lock
	 * on the same object with synchronized (dbHelper), so the two kinds of locking exclude each
	 * other.
	 */
	private static DbHelper dbHelper = null;
	/**
	 * The current connection: null until first use and again after close(); db() reopens it on
	 * demand.
	 */
	private SQLiteDatabase db = null;

	// 联系人: type "1" 自己, "2" 好友, "3" 好友请求
	private static final String USERINFO = "CREATE TABLE IF NOT EXISTS USERINFO ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, type TEXT, userId TEXT, "
			+ "fullName TEXT, userName TEXT, userImageUrl TEXT, xxCode TEXT, totalRole TEXT, "
			+ "pinyin TEXT, addGlag TEXT, registered TEXT, provinceId TEXT, provinceName TEXT, "
			+ "cityId TEXT, cityName TEXT, districtId TEXT, districtName TEXT)";
	// 朋友圈背景图
	private static final String BACKGROUND = "CREATE TABLE IF NOT EXISTS BACKGROUND ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, url TEXT)";
	// 班级
	private static final String CLAZZ = "CREATE TABLE IF NOT EXISTS CLAZZ ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, type TEXT, classId TEXT, "
			+ "className TEXT, schoolId TEXT, schoolName TEXT, studentId TEXT, studentName TEXT, "
			+ "role TEXT, subjectId TEXT, subjectName TEXT, classBlocked TEXT, disflag TEXT, "
			+ "shiflag TEXT, isnickname TEXT, address TEXT)";
	// 班级动态
	private static final String CLAZZTIME = "CREATE TABLE IF NOT EXISTS CLAZZTIME ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, eventId TEXT, classId TEXT, "
			+ "className TEXT, userId TEXT, fullName TEXT, avatar TEXT, eventInfo TEXT, "
			+ "eventImage TEXT, createTime TEXT, deleteTime TEXT, isDelete TEXT, "
			+ "commentNum TEXT, favouriteNum TEXT, isFavourite TEXT)";
	// 聊天消息, toUser 是本机用户
	private static final String MSG = "CREATE TABLE IF NOT EXISTS MSG ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, fromUser TEXT, toUser TEXT, msgtype TEXT, "
			+ "msgtext TEXT, datetime TEXT, username TEXT, face TEXT, filepath TEXT, "
			+ "chatflag TEXT, isFrom TEXT, isRead TEXT, whoid TEXT, clazzid TEXT, fid TEXT, "
			+ "speechlength REAL)";
	// 会话列表
	private static final String HISMSG = "CREATE TABLE IF NOT EXISTS HISMSG ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, fromId TEXT, isDel TEXT, "
			+ "msgImg TEXT, msgText TEXT, msgTime TEXT, msgTitle TEXT, chatType TEXT, "
			+ "newNums TEXT, flag1 TEXT)";
	// 每个会话的未读数
	private static final String WEIDUMSG = "CREATE TABLE IF NOT EXISTS WEIDUMSG ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, fromId TEXT, num INTEGER)";
	// 资讯: type "2" 小新资讯, "3" 学校新闻
	private static final String NEWS = "CREATE TABLE IF NOT EXISTS NEWS ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, type TEXT, newsCode TEXT, "
			+ "schoolName TEXT, \"desc\" TEXT, newsTime TEXT, newsTitle TEXT, picUrl TEXT, "
			+ "picUrl2 TEXT, url TEXT)";
	/**
	 * desc is double-quoted here, as in NEWS, because DESC is an SQL keyword; any query that names
	 * this column must quote it too.
	 */
	private static final String FUNCTION = "CREATE TABLE IF NOT EXISTS FUNCTION ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, functionId TEXT, setId TEXT, "
			+ "name TEXT, \"desc\" TEXT, value TEXT, value2 TEXT)";
	/**
	 * REDPOINT, unlike the other tables, keys its rows by uid rather than mid.
	 */
	private static final String REDPOINT = "CREATE TABLE IF NOT EXISTS REDPOINT ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, tid TEXT, time TEXT)";
	private static final String WEILAN = "CREATE TABLE IF NOT EXISTS WEILAN ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, studentId TEXT, areaId TEXT, "
			+ "content TEXT, date TEXT)";
	private static final String LOGINCIRCLE = "CREATE TABLE IF NOT EXISTS LOGINCIRCLE ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, groupID TEXT, groupName TEXT, "
			+ "groupDesc TEXT, groupFlag TEXT, groupArea TEXT, groupKey TEXT, groupNum TEXT, "
			+ "groupPic TEXT, creator TEXT, cretorName TEXT, createTime TEXT, disflag TEXT, "
			+ "shiflag TEXT, flag1 TEXT, flag2 TEXT, flag3 TEXT)";
	private static final String FRIENDCRICLEDYNAMIC = "CREATE TABLE IF NOT EXISTS FRIENDCRICLEDYNAMIC ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, eventId TEXT, userId TEXT, "
			+ "fullName TEXT, eventOwnerImage TEXT, eventInfo TEXT, eventImage TEXT, "
			+ "createTime TEXT, isDelete TEXT, commentNum TEXT, favouriteNum TEXT, "
			+ "isFavourite TEXT)";

	// 班级动态已取到的最新、最旧和更新时间(ClazzStartEndTimeManager)
	private static final String CLAZZSTARTENDTIME = "CREATE TABLE IF NOT EXISTS CLAZZSTARTENDTIME ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, classId TEXT, startTime TEXT, "
			+ "endTime TEXT, updateTime TEXT)";

	/**
	 * Private, so the only instance is the one built by getInstance.
	 */
	private DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			// Prefers the application context, so the singleton does not hold the Activity that
			// first asked for it.
			dbHelper = new DbHelper(context.getApplicationContext() != null ? context
					.getApplicationContext() : context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created. Every statement uses IF NOT EXISTS,
		// so onUpgrade can call this again without errors for tables that already exist.
		db.execSQL(USERINFO);
		db.execSQL(BACKGROUND);
		db.execSQL(CLAZZ);
		db.execSQL(CLAZZTIME);
		db.execSQL(MSG);
		db.execSQL(HISMSG);
		db.execSQL(WEIDUMSG);
		db.execSQL(NEWS);
		db.execSQL(FUNCTION);
		db.execSQL(REDPOINT);
		db.execSQL(WEILAN);
		db.execSQL(LOGINCIRCLE);
		db.execSQL(FRIENDCRICLEDYNAMIC);
		db.execSQL(CLAZZSTARTENDTIME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates only missing tables; existing tables and their rows are neither dropped nor
		// migrated.
		onCreate(db);
	}

	/**
	 * 打开数据库; 已打开时什么也不做。
	 */
	public synchronized void open() {
		// The isOpen check also covers a connection closed outside this method, because a closed
		// SQLiteDatabase cannot be reused and must be fetched again.
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
	}

	@Override
	public synchronized void close() {
		// Closes the held connection and nulls it so the next db() reopens it, then lets
		// SQLiteOpenHelper release its own cached database.
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
		super.close();
	}

	/**
	 * Every wrapper goes through here, so each operation works whether or not open() was called
	 * before it.
	 */
	private SQLiteDatabase db() {
		open();
		return db;
	}

	public synchronized long insert(String table, ContentValues values) {
		// SQLiteDatabase.insert returns the new row ID, or -1 when the row could not be inserted.
		return db().insert(table, null, values);
	}

	/**
	 * columns 和 values 一一对应: 第 i 列写入第 i 个值。返回改动的行数。
	 */
	public synchronized int update(String table, String[] columns, String[] values,
			String where, String[] whereArgs) {
		// values must be at least as long as columns, or the loop throws
		// ArrayIndexOutOfBoundsException; any extra values are ignored. Example: columns
		// {isFavourite, favouriteNum} with values {"1", "5"} sets just those two columns.
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		// A null where updates every row of the table.
		return db().update(table, cv, where, whereArgs);
	}

	public synchronized int update(String table, ContentValues values, String where,
			String[] whereArgs) {
		return db().update(table, values, where, whereArgs);
	}

	/**
	 * 删除了至少一行时返回 true。
	 */
	public synchronized boolean delete(String table, String where, String[] whereArgs) {
		// Example: a where that matches nothing deletes 0 rows and returns false. A null where
		// deletes every row.
		return db().delete(table, where, whereArgs) > 0;
	}

	public synchronized Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The Cursor stays tied to the current connection, so it must be read before anything
		// calls close().
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * limit 为 "跳过,取出" 或 "取出"。
	 */
	public synchronized Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy,
			String limit) {
		// Example: a limit of "20,10" skips 20 rows and returns the next 10; "10" returns the
		// first 10.
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
	}

	/**
	 * 删除本机用户 uid 的某类联系人(ContactFragment 的好友列表)。
	 */
	public synchronized void deleteFriends(String uid, String type) {
		// Errors are printed and swallowed, so a caller cannot tell a failed delete from one that
		// removed nothing. The finally block closes the connection either way.
		try {
			delete("USERINFO", "mid = ? and type = ?", new String[] { uid, type });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 把 ContactFragment 的好友列表存为本机用户 uid 的 type 类联系人。
	 */
	public synchronized void saveFriends(List<PhotoItem> friends, String uid, String type) {
		try {
			// All inserts run in one transaction. If anything in the loop throws, endTransaction
			// runs without setTransactionSuccessful, and every row from this call is rolled back.
			SQLiteDatabase database = db();
			database.beginTransaction();
			try {
				// Only the four PhotoItem fields plus mid and type are written; the other USERINFO
				// columns stay NULL.
				for (PhotoItem friend : friends) {
					ContentValues values = new ContentValues();
					values.put("mid", uid);
					values.put("type", type);
					values.put("userId", friend.userId);
					values.put("fullName", friend.fullName);
					values.put("userName", friend.userName);
					values.put("userImageUrl", friend.userImageUrl);
					database.insert("USERINFO", null, values);
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the connection even after an error, so the next call reopens it.
			close();
		}
	}

	/**
	 * 读出本机用户 uid 的某类联系人(ContactFragment 的好友列表)。
	 */
	public synchronized ArrayList<PhotoItem> getFriends(String uid, String type) {
		ArrayList<PhotoItem> friends = new ArrayList<PhotoItem>();
		Cursor cursor = null;
		try {
			// Ordered by ID, so friends come back in the order they were inserted.
			cursor = select("USERINFO", new String[] { "userId", "fullName", "userName",
					"userImageUrl" }, "mid = ? and type = ?", new String[] { uid, type }, null,
					null, "ID");
			while (cursor.moveToNext()) {
				PhotoItem friend = new PhotoItem();
				// NULL columns become an empty string, so callers get non-null fields.
				friend.userId = nonNull(cursor.getString(0));
				friend.fullName = nonNull(cursor.getString(1));
				friend.userName = nonNull(cursor.getString(2));
				friend.userImageUrl = nonNull(cursor.getString(3));
				friends.add(friend);
			}
		} catch (Exception e) {
			// On error, the friends read so far are returned, which may be an empty list.
			e.printStackTrace();
		} finally {
			// The cursor is closed before close() shuts down the connection it reads from.
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return friends;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
