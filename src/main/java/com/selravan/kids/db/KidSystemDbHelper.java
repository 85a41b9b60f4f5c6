/*
 * Helper for kidsystem.db at version 1. onCreate builds seven tables: logs, authorization, cached
 * cancel results, custody and system notices, and new-message flags. onUpgrade drops the log,
 * authorization and cancel tables and then calls onCreate. CancelDao and MessageDao each make
 * their own instance over this same file.
 */
package com.selravan.kids.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KidSystemDbHelper extends SQLiteOpenHelper {

	public KidSystemDbHelper(Context context) {
		super(context, "kidsystem.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite takes column affinity from the type name text, so INTERGER gets integer affinity
		// and LONG gets numeric affinity.
		String sqlLog = "CREATE TABLE  logtable("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+"userterminalid VARCHAR(50),"
			+"chager INTERGER,"
			+"lowbat INTERGER,"
			+"origilng LONG,"
			+"origilat LONG,"
			+"terminalid VARCHAR(50),"
			+"date VARCHAR(50))";
		db.execSQL(sqlLog); 
		String sqlAuthPass = "CREATE TABLE authpasstable("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+"userterminalid VARCHAR(50),"
			+"imei VARCHAR(50),"
			+"ispass INTERGER,"
			+"terminalid VARCHAR(50),"
			+"date VARCHAR(50))";
		db.execSQL(sqlAuthPass); 
		String sqlAuthPhone = "CREATE TABLE  authphonetable("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "imei VARCHAR(50),"
				+ "phone VARCHAR(50),"
				+ "date VARCHAR(50))";
		db.execSQL(sqlAuthPhone);
		// CancelDao reads result by index 3, so this column order must stay.
		String sqlCancel = "CREATE TABLE cancel("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "json VARCHAR(10000),"
				+ "type VARCHAR(100),"
				+ "result VARCHAR(10000))";
		db.execSQL(sqlCancel);
		//托管通知表
		String custodyLog = "CREATE TABLE custody_log(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"content VARCHAR(50),"//通知内容
				+"imei VARCHAR(50),"//IMEI
				+"userterminalid VARCHAR(50)," //用户id
				+"terminalidname VARCHAR(50)," //用户名称
				+"fencingname VARCHAR(50)," //围栏名称
				+"terminalid VARCHAR(50)," //设备ID
				+ "time VARCHAR(50))";
		db.execSQL(custodyLog);
		//系统通知表
		String sysLog = "CREATE TABLE system_log(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"state INTEGER,"
				+"imei VARCHAR(50),"//IMEI
				+"ispass INTERGER,"
				+"userterminalid VARCHAR(50)," //用户id
				+"terminalidname VARCHAR(50)," //用户名称
				+"terminalid VARCHAR(50)," //设备ID
				+"phone VARCHAR(50)," //手机号
				+"type INTEGER,"//系统通知类型
				+ "time VARCHAR(50))";
		db.execSQL(sysLog);
		//托管、系统通知新消息标识表
		String newMsg = "CREATE TABLE new_message(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"state INTEGER,"
				+"terminalid VARCHAR(50)"  //设备ID
				+ ")";
		db.execSQL(newMsg);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql0 = "DROP TABLE IF EXISTS logtable";
		db.execSQL(sql0);
		String sql1 = "DROP TABLE IF EXISTS authpasstable";
		db.execSQL(sql1);
		String sql2 = "DROP TABLE IF EXISTS authphonetable";
		db.execSQL(sql2);
		String sql3 = "DROP TABLE IF EXISTS cancel";
		db.execSQL(sql3);
		onCreate(db);
	}

}
