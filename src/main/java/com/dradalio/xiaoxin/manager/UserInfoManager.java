/*
 * Stores a local user's contacts in the USERINFO table, plus one friend-circle background URL per
 * user in the BACKGROUND table. Rows are written through toValues, which stamps the given mid and
 * type onto a User. They are read back through readUser, which fills a fresh User and reads null
 * columns as "". Each public method holds the dbHelper lock while it opens, works and closes in
 * finally. Exceptions are printed and swallowed, so a failed read gives an empty result and a
 * failed write is skipped.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表 USERINFO。每行以 mid(本机用户)和 type 区分:
 * "1" 自己, "2" 好友, "3" 好友请求。每个方法在 dbHelper 的锁内打开、读写、关闭数据库。
 */
public class UserInfoManager {
	/**
	 * Static and set by the first constructor; later contexts are ignored.
	 */
	private static DbHelper dbHelper = null;
	private static UserInfoManager userInfoManager = null;
	private String tableName = "USERINFO";

	private UserInfoManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static UserInfoManager getInstance(Context context) {
		if (userInfoManager == null) {
			userInfoManager = new UserInfoManager(context);
		}
		return userInfoManager;
	}

	/**
	 * 从不返回 null: 没有这一行时返回字段全为 "" 的 User。
	 */
	public User getSingleUser(String userId, String mid, String type) {
		synchronized (dbHelper) {
			User user = new User();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null,
						"userId = ? and mid = ? and type = ?", new String[] { userId,
								mid, type }, null, null, "ID desc", "1");
				if (cursor != null && cursor.moveToFirst()) {
					// The default User is replaced only when a row exists.
					user = readUser(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return user;
		}
	}

	public ArrayList<User> getAllContactsList(String mid, String type) {
		synchronized (dbHelper) {
			ArrayList<User> users = new ArrayList<User>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, "mid = ? and type = ?",
						new String[] { mid, type }, null, null, "ID");
				if (cursor != null) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						users.add(readUser(cursor));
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
			return users;
		}
	}

	/**
	 * Always appends: an existing row with the same userId, mid and type stays, and getSingleUser
	 * then returns the newer one.
	 */
	public void insertOneContact(User user, String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.insert(tableName, toValues(user, mid, type));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * One open/close covers the whole list; if an insert throws, the users after it are not
	 * written and the earlier ones stay.
	 */
	public void insertAllContact(List<User> users, String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				for (int i = 0; i < users.size(); i++) {
					dbHelper.insert(tableName, toValues(users.get(i), mid, type));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	public void deleteSingleContact(String userId, String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, "userId = ? and mid = ? and type = ?",
						new String[] { userId, mid, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	public void deleteAllUser(String mid, String type) {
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
	 * 好友请求的处理结果: addGlag "1" 已同意, "2" 已拒绝。
	 */
	public void updateSingleAddFlag(String userId, String addFlag, String mid, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				// The column is spelled addGlag, the same as in toValues and readUser.
				values.put("addGlag", addFlag);
				dbHelper.update(tableName, values, "userId = ? and mid = ? and type = ?",
						new String[] { userId, mid, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 改写 userId 这一类联系人的省、市、区。
	 */
	public void updateUserAddress(String userId, String provinceName, String provinceId,
			String cityName, String cityId, String districtName, String districtId,
			String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("provinceName", provinceName);
				values.put("provinceId", provinceId);
				values.put("cityName", cityName);
				values.put("cityId", cityId);
				values.put("districtName", districtName);
				values.put("districtId", districtId);
				// The filter has no mid, so the row of every local user that holds this userId and
				// type is changed.
				dbHelper.update(tableName, values, "userId = ? and type = ?",
						new String[] { userId, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	public void updateUserUserName(String userId, String fullName, String type) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("fullName", fullName);
				// Same filter as updateUserAddress: only userId and type, across all mids.
				dbHelper.update(tableName, values, "userId = ? and type = ?",
						new String[] { userId, type });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 朋友圈背景图, 每个用户一行。
	 */
	public void updateBackground(String url, String mid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				ContentValues values = new ContentValues();
				values.put("url", url);
				// Upsert: mid joins the values only for the insert, since the update's where
				// clause already fixes it; a second call for the same mid rewrites url in place.
				if (dbHelper.update("BACKGROUND", values, "mid = ?", new String[] { mid }) == 0) {
					values.put("mid", mid);
					dbHelper.insert("BACKGROUND", values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 没有背景图时返回 ""。
	 */
	public String getBackground(String mid) {
		synchronized (dbHelper) {
			String url = "";
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select("BACKGROUND", null, "mid = ?", new String[] { mid },
						null, null, null);
				// Only the first matching row is read.
				if (cursor != null && cursor.moveToFirst()) {
					String s = cursor.getString(cursor.getColumnIndex("url"));
					url = s == null ? "" : s;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return url;
		}
	}

	/**
	 * No ID is put, and the province, city and district names are not included; updateUserAddress
	 * writes those names separately.
	 */
	private ContentValues toValues(User user, String mid, String type) {
		ContentValues values = new ContentValues();
		values.put("mid", mid);
		values.put("type", type);
		values.put("userId", user.userId);
		values.put("fullName", user.fullName);
		values.put("userName", user.userName);
		values.put("userImageUrl", user.userImageUrl);
		values.put("xxCode", user.xxCode);
		values.put("totalRole", user.totalRole);
		values.put("pinyin", user.pinyin);
		values.put("addGlag", user.addGlag);
		values.put("registered", user.registered);
		values.put("provinceId", user.provinceId);
		values.put("cityId", user.cityId);
		values.put("districtId", user.districtId);
		return values;
	}

	/**
	 * Reads the same columns that toValues writes except mid and type, which the caller already
	 * knows from its own query.
	 */
	private User readUser(Cursor cursor) {
		User user = new User();
		user.userId = text(cursor, "userId");
		user.fullName = text(cursor, "fullName");
		user.userName = text(cursor, "userName");
		user.userImageUrl = text(cursor, "userImageUrl");
		user.xxCode = text(cursor, "xxCode");
		user.totalRole = text(cursor, "totalRole");
		user.pinyin = text(cursor, "pinyin");
		user.addGlag = text(cursor, "addGlag");
		user.registered = text(cursor, "registered");
		user.provinceId = text(cursor, "provinceId");
		user.cityId = text(cursor, "cityId");
		user.districtId = text(cursor, "districtId");
		return user;
	}

	// 空列读作 "", 与 User 的默认值一致
	private static String text(Cursor cursor, String column) {
		String s = cursor.getString(cursor.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
