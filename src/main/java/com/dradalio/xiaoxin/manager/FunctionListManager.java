/*
 * Stores per-mid function settings in a local table: the full list for a mid, lookup of one
 * function, bulk insert with role-based values, single-function updates and deletion of a mid's
 * rows. One instance is shared through getInstance, and every method locks on the static DbHelper,
 * opens it, works and closes it in finally. Errors are caught inside each method, so callers get
 * an empty or partial list, a Function with fields left unset, or no effect instead of an
 * exception.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.Function;

import java.util.ArrayList;

public class FunctionListManager {
	/**
	 * Static and used as the lock by every method, so database access through this class is
	 * serialized.
	 */
	private static DbHelper dbHelper = null;
	private static FunctionListManager funListManager = null;
	private String tableName = "FUNCTION";

	private FunctionListManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	/**
	 * Lazily built; only the first call's context is used.
	 */
	public static FunctionListManager getInstance(Context context) {
		if (funListManager == null) {
			funListManager = new FunctionListManager(context);
		}
		return funListManager;
	}

	/**
	 * Returns every row for mid in whatever order the query yields, since no ordering is given; a
	 * null cursor gives an empty list.
	 */
	public ArrayList<Function> getAllFunctionList(String mid) {
		synchronized (dbHelper) {
			ArrayList<Function> functions = new ArrayList<Function>();
			Function function;
			Cursor cursor = null;
			String oneTab = "mid = ?";
			String[] whereKeys = { mid };
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, oneTab, whereKeys,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						function = new Function();

						int columnSetId = cursor
								.getColumnIndex("setId");
						int columnValue = cursor
								.getColumnIndex("value");
						int columnName = cursor
								.getColumnIndex("name");
						int columnDesc = cursor
								.getColumnIndex("desc");
						int columnFunctionId = cursor
								.getColumnIndex("functionId");
						int columnValue2 = cursor
								.getColumnIndex("value2");

						function.setId = cursor.getString(columnSetId);
						function.value = cursor.getString(columnValue);
						function.name = cursor.getString(columnName);
						function.desc = cursor.getString(columnDesc);
						function.functionId = cursor
								.getString(columnFunctionId);
						function.value2 = cursor.getString(columnValue2);

						functions.add(function);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
			return functions;
		}
	}

	/**
	 * Always returns a Function, never null. With no matching row its fields stay as a new
	 * Function has them, and if several rows match, each one read overwrites the last, so the
	 * final row wins.
	 */
	public Function getOneFunction(String mid, String functionId) {
		synchronized (dbHelper) {
			Cursor cursor = null;
			Function function = new Function();
			String oneTab = "mid = ? and functionId = ?";
			String[] whereKeys = { mid, functionId };
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, oneTab, whereKeys,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {

						int columnSetId = cursor
								.getColumnIndex("setId");
						int columnValue = cursor
								.getColumnIndex("value");
						int columnName = cursor
								.getColumnIndex("name");
						int columnDesc = cursor
								.getColumnIndex("desc");
						int columnFunctionId = cursor
								.getColumnIndex("functionId");
						int columnValue2 = cursor
								.getColumnIndex("value2");

						function.setId = cursor.getString(columnSetId);
						function.value = cursor.getString(columnValue);
						function.name = cursor.getString(columnName);
						function.desc = cursor.getString(columnDesc);
						function.functionId = cursor
								.getString(columnFunctionId);
						function.value2 = cursor.getString(columnValue2);

						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
			return function;
		}
	}

	/**
	 * Exceptions are logged here and not rethrown, so a failed insert goes unreported to the
	 * caller.
	 */
	public void insertAllFunctions(ArrayList<Function> functions, String mid,
			int roleId) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				// Each entry becomes a new row under mid; rows already stored for mid are not
				// removed here, since deleteFunctions does that.
				for (int i = 0; i < functions.size(); i++) {
					Function function = functions.get(i);
					ContentValues value = new ContentValues();
					value.put("setId", function.setId);
					value.put("name", function.name);
					value.put("functionId",
							function.functionId);
					value.put("mid", mid);
					value.put("desc", function.desc);
					// for role 1 these functions are stored switched off
					if (roleId == 1) {
						// Comparing from the literal side means a null functionId falls to the
						// else branch instead of throwing; roleId 1 with functionId "5" stores "0"
						// in both value columns whatever the incoming values are.
						if ("2".equals(function.functionId)
								|| "5".equals(function.functionId)
								|| "6".equals(function.functionId)
								|| "9".equals(function.functionId)
								|| "10".equals(function.functionId)) {
							value.put("value", "0");
							value.put("value2", "0");
						} else {
							value.put("value",
									function.value);
							value.put("value2",
									function.value2);
						}
					} else {
						// Roles other than 1 store the incoming values unchanged.
						value.put("value", function.value);
						value.put("value2", function.value2);
					}
					dbHelper.insert(tableName, value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * Overwrites value, value2 and setId on the single mid and functionId pair. Any failure is
	 * logged and otherwise ignored.
	 */
	public void updateOneFunction(String functionId, String userMainId,
			String value, String value2, String setId) {
		synchronized (dbHelper) {
			try {
				// Argument order, mid then functionId, matches the placeholders in the where
				// clause.
				String[] whereKeys = { userMainId, functionId };
				ContentValues values = new ContentValues();
				values.put("value", value);
				values.put("value2", value2);
				values.put("setId", setId);
				String where = "mid=? and functionId=?";
				dbHelper.open();
				// Uses the ContentValues form of update rather than parallel column and value
				// arrays.
				dbHelper.update(tableName, values, where, whereKeys);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * Removes every function row for mid; failures are discarded without being printed.
	 */
	public void deleteFunctions(String mid) {
		synchronized (dbHelper) {
			try {
				String where = "mid = ?";
				String[] whereArgs = { mid };
				dbHelper.open();
				dbHelper.delete(tableName, where, whereArgs);
			} catch (Exception e) {
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}
}
