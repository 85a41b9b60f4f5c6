/*
 * Stores one result per json and type pair in the cancel table of kidsystem.db. saveResult and
 * getResult hold a shared ReentrantLock. exists and updateResult take no lock themselves, so
 * saveResult holds it across its check and its write.
 */
package com.selravan.kids.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.locks.ReentrantLock;

public class CancelDao {

	private KidSystemDbHelper helper;
	private SQLiteDatabase database;
	private ReentrantLock lock = new ReentrantLock();
	public static CancelDao instance;

	public CancelDao(Context context) {
		super();
		this.helper = new KidSystemDbHelper(context);
		this.database = helper.getWritableDatabase();
	}

	public static CancelDao getInstance(Context ctx) {
		if (CancelDao.instance == null) {
			CancelDao.instance = new CancelDao(ctx);
		}
		return CancelDao.instance;
	}

	// 保存或更新一条记录
	public void saveResult(String json, String type, String result) {
		// Holding the lock across exists and the write keeps two saves of the same key in this
		// instance from both inserting.
		lock.lock();
		if (this.database != null) {
			if (exists(json, type)) {
				updateResult(json, type, result);
			} else {
				String sql = "insert into cancel "
						+ "(json,type,result) values (?,?,?)";
				Object[] params = new Object[] { json, type, result };
				// 执行SQL
				try {
					this.database.execSQL(sql, params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		lock.unlock();
	}

	// 查询是否已存在
	public boolean exists(String json, String type) {
		String sql = "select  * from cancel where json=? and type=?";
		String[] selectionArgs = { json, type };
		Cursor c = this.database.rawQuery(sql, selectionArgs);
		// Any matching row counts, and the cursor is closed before returning.
		if (c != null && c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}

	}

	// 获取结果
	public String getResult(String json, String type) {
		String result = null;
		lock.lock();
		String sql = "select * from cancel where json=? and type=?";
		String[] selectionArgs = { json, type };
		try {
			Cursor c = this.database.rawQuery(sql, selectionArgs);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					// Column 3 is result in the order _id, json, type, result. When several rows
					// match, the last one read wins.
					result = c.getString(3);
				}
			} else {
				result = null;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lock.unlock();
		// Returns null when no row matches or the query fails.
		return result;
	}

	// 更新数据
	public void updateResult(String json, String type, String result) {
		String sql = "update cancel set result=? where json=? and type=?";
		Object[] params = new Object[] { result, json, type };
		// 执行SQL
		try {
			// Affects all rows with the pair; none if no row matches.
			this.database.execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
