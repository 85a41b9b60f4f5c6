/*
 * Base SQLite helper with simple equality queries, delete-by-column and insert-or-update by a
 * unique field. These methods open the database lazily through ensureDatabase and keep it in the
 * shared database field until close.
 */
package com.selravan.kids.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper{

	protected SQLiteDatabase database;
	
	public BaseDbHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	public Cursor queryByColumn(String tableName, String column, Object value) {
		// String.valueOf turns a null value into the text "null", which is then matched literally.
		return query(tableName, null, new String[] {column}, new String[] {String.valueOf(value)}, null);
	}
	
	public Cursor query(String tableName, String[] columns, String[] whereColumns, String[] whereValues, String orderColumns) {
		ensureDatabase();
		String whereClause = "";
		// Columns are joined as equality tests, e.g. {"a","b"} yields " a = ?  and  b = ? ", and
		// whereValues must give one value per column in the same order.
		if (whereColumns != null && whereColumns.length != 0) {
			for (int i = 0; i < whereColumns.length; i++) {
				if (i > 0) {
					whereClause += " and ";
				}
				whereClause += " " + whereColumns[i] + " = ? ";
			}
			return database.query(tableName, columns, whereClause, whereValues, null, null, orderColumns);
		}
		// Without where columns the result has every row and every column, and the columns
		// argument is not used.
		return database.query(tableName, null, null, null, null, null, orderColumns);
	}

	protected void ensureDatabase() {
		// Reopens when the cached handle was closed, for example after close().
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
		if (database == null) {
			throw new NullPointerException("db is null");
		}
	}

	private static final String[] idColumns = {"_id"};
	public void saveOrUpdate(String tableName, ContentValues cv, String uniqueField) {
		Cursor c = null;
		ensureDatabase();
		try {
			database = getWritableDatabase();
			if (cv.containsKey(uniqueField)) {
				c = database.query(tableName, idColumns, uniqueField + " = ? ", new String[] {cv.getAsString(uniqueField)}, null, null, null);
				// Updates only when exactly one row has the unique value. Zero or several matches
				// lead to an insert.
				if (c != null && c.getCount() == 1) {
					c.moveToFirst();
					int existId = c.getInt(0);
					database.update(tableName, cv, "_id = ? ", new String[] {String.valueOf(existId)});
				} else {
					database.insert(tableName, null, cv);
				}
			} else {
				database.insert(tableName, null, cv);
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public void deleteByColumn(String tableName, String column, String value) {
		deleteByColumns(tableName, new String[] {column}, new String[] {value});
	}

	public void deleteByColumns(String tableName, String[] whereColumns, String[] whereValues) {
		ensureDatabase();

		String whereClause = "";
		if (whereColumns != null && whereColumns.length != 0) {
			for (int i = 0; i < whereColumns.length; i++) {
				if (i > 0) {
					whereClause += " and ";
				}
				whereClause += whereColumns[i] + " = ? ";
			}
			database.delete(tableName, whereClause, whereValues);
		} else {
			database.delete(tableName, null, null);
		}
	}

	@Override
	public void close() {
		if (database != null) {
			database.close();
		}
	}

}
