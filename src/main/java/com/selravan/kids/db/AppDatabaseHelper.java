/*
 * Process-wide helper for database.db at schema version 4. Creation builds the download table and
 * then calls the table hook. Any version change drops the download table, runs the upgrade hook
 * and recreates everything, so stored download rows are discarded.
 */
package com.selravan.kids.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

public class AppDatabaseHelper extends BaseDbHelper{
	public static AppDatabaseHelper instance;
	private static int version = 4;

	protected AppDatabaseHelper(Application app) {
		super(app, "database.db", version);
	}

	/**
	 * Synchronized so that concurrent first callers share one instance. The app argument is used
	 * only by the first call.
	 */
	public synchronized static AppDatabaseHelper getInstance(Application app) {
		if (instance == null) {
			instance = new AppDatabaseHelper(app);
		}
		return instance;
	}

	protected void onCreateTables(SQLiteDatabase database) {
		//在此hook中，可以创建其他业务表。目前没什么内容。
	}

	protected void onUpgradeTables(SQLiteDatabase database) {
		//在此hook中，可以升级其他业务表。目前没什么内容。
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DownloadSchema.createDownloadTableSql());
		
		onCreateTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DownloadSchema.dropDownloadTableSql());
		
		onUpgradeTables(db);
		
		onCreate(db);
	}

	
	
}
