/*
 * Reads login values from the shared preferences file named by UserPreference.PREFS_NAME and keeps
 * the selected class id in the same file. One lazily created instance serves all callers, and each
 * getter returns an empty string, or "0" for the login state, when its key was never written.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 旧页面使用的用户信息。与 UserPreference 读同一个文件:
 * 用户 id、令牌、角色和好友 id 就是登录时 UserPreference 存下的值。
 */
public class UserPrefs {

	private static UserPrefs instance;
	private SharedPreferences sp;

	private UserPrefs(Context context) {
		// Holds the application context rather than the caller's, so the singleton keeps no
		// activity alive.
		sp = context.getApplicationContext().getSharedPreferences(UserPreference.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized UserPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new UserPrefs(context);
		}
		return instance;
	}

	public static UserPrefs get(Context context) {
		return getInstance(context);
	}

	public String getUid() {
		return sp.getString("uid", "");
	}

	public String getUserId() {
		return getUid();
	}

	public String getAccessToken() {
		return sp.getString("token", "");
	}

	public String getUserRole() {
		return sp.getString("role", "");
	}

	// 好友 id, 以 ";" 分隔
	public String getFriendIds() {
		return sp.getString("friendUids", "");
	}

	// 登录时存下的角色("教师"/"家长")
	public String getUserType() {
		return getUserRole();
	}

	// 登录后 UserPreference.storeAutoLogin(1), 退出后为 0
	public String getLoginState() {
		// The int flag is returned as text, so callers compare against "1" or "0", not a number.
		return String.valueOf(sp.getInt("autoLogin", 0));
	}

	// 用户在班级页选中的班级
	public String getClassId() {
		return getCurrentClassId();
	}

	public String getCurrentClassId() {
		return sp.getString("currentClassId", "");
	}

	public void setCurrentClassId(String classId) {
		// commit() writes synchronously on the calling thread, so the value is saved before this
		// returns.
		sp.edit().putString("currentClassId", classId).commit();
	}

	public void setNewFriendCount(int count) {
		sp.edit().putInt("newCode", count).commit();
	}
}
