/*
 * Opens the app's local SQLite database and, on first creation, makes three tables: fence records
 * kept as a blob, messages as text, and WiFi entries with an SSID, a label and a checked flag.
 * Every row carries belongs_id and watch_id columns that scope it.
 */
package com.galverex.mytools.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: 电子围栏、消息、WiFi 标签三张表 (belongs_id 为当前用户名)
 */
public class SQLiteOpenHelperSer extends SQLiteOpenHelper {

	private static final String DB_NAME = "prinotro_watch.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this one is higher.
	 */
	private static final int DB_VERSION = 1;

	public SQLiteOpenHelperSer(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes each statement a no-op when the table is already there;
		// AUTOINCREMENT never reuses an _id.
		db.execSQL("CREATE TABLE IF NOT EXISTS dianziweilan (_id INTEGER PRIMARY KEY AUTOINCREMENT, belongs_id TEXT, watch_id TEXT, obj BLOB)");
		db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT, belongs_id TEXT, watch_id TEXT, msg_content TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS wifilabel (_id INTEGER PRIMARY KEY AUTOINCREMENT, belongs_id TEXT, watch_id TEXT, wifi_ssid TEXT, wifi_label TEXT, checked TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
