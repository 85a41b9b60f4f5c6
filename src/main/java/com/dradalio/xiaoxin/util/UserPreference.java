/*
 * A process-wide singleton over one private SharedPreferences file that holds the signed-in user's
 * profile, login state and counters. Each pair of public methods writes and reads one key through
 * small helpers. String reads return "" and int reads return 0 when the key is absent, and every
 * write goes through commit(), which saves to disk before returning.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息的本地存储(SharedPreferences "user_info")。
 * 字符串默认 "", 整数默认 0。
 */
public class UserPreference {

	/** 文件名, UserPrefs 读同一个文件 */
	public static final String PREFS_NAME = "user_info";

	/**
	 * Created by the first getInstance call; later calls ignore the context they pass.
	 */
	private static UserPreference instance;
	private SharedPreferences sp;

	private UserPreference(Context context) {
		// The application context is used so the singleton does not keep a reference to an
		// activity passed in.
		sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized keeps two threads from each creating an instance at the same moment.
	 */
	public static synchronized UserPreference getInstance(Context context) {
		if (instance == null) {
			instance = new UserPreference(context);
		}
		return instance;
	}

	private void putString(String key, String value) {
		// commit() blocks the calling thread until the file is written, so a call from the main
		// thread does disk I/O there.
		sp.edit().putString(key, value).commit();
	}

	private String getString(String key) {
		// Absent keys read as "", so a missing value cannot be told apart from an empty one, for
		// example getUid() before login.
		return sp.getString(key, "");
	}

	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private int getInt(String key) {
		// Absent int keys read as 0, the same as a stored zero.
		return sp.getInt(key, 0);
	}

	// 用户 id
	public void storeUid(String uid) { putString("uid", uid); }
	public String getUid() { return getString("uid"); }

	// 访问令牌
	public void storeToken(String token) { putString("token", token); }
	public String getToken() { return getString("token"); }

	public void storeUserName(String name) { putString("userName", name); }
	public String getUserName() { return getString("userName"); }

	// 手机号, 第一次安装为 ""
	public void storePhoneNo(String phone) { putString("phoneNo", phone); }
	public String getPhoneNo() { return getString("phoneNo"); }

	public void storePassword(String password) { putString("password", password); }
	public String getPassword() { return getString("password"); }

	public void storeAvatar(String avatar) { putString("avatar", avatar); }
	public String getAvatar() { return getString("avatar"); }

	// 教师 / 家长
	public void storeRole(String role) { putString("role", role); }
	public String getRole() { return getString("role"); }

	// 没有班级为 "1"
	public void storeYouKe(String youke) { putString("youKe", youke); }
	/**
	 * Reads "" rather than "1" when nothing has been stored.
	 */
	public String getYouKe() { return getString("youKe"); }

	public void storeFootRole(String footRole) { putString("footRole", footRole); }
	public String getFootRole() { return getString("footRole"); }

	// 好友 id, 以 ";" 分隔
	public void storeFriendUids(String uids) { putString("friendUids", uids); }
	/**
	 * Returns the whole ";"-separated string; splitting it is left to callers.
	 */
	public String getFriendUids() { return getString("friendUids"); }

	public void storeAudio(String audio) { putString("audio", audio); }
	public String getAudio() { return getString("audio"); }

	// 验证码
	public void storeCodeNum(String code) { putString("codeNum", code); }
	public String getCodenum() { return getString("codeNum"); }

	// 手机号是否已在系统中 ("true"/"false")
	public void storeIsIn(String isIn) { putString("isIn", isIn); }
	/**
	 * Kept as text, so callers compare it with "true"; an unset value reads as "".
	 */
	public String getIsIn() { return getString("isIn"); }

	public void storeFriendsCirclesStartTime(String time) { putString("friendsCircleStartTime", time); }
	public String getFriendsCircleStartTime() { return getString("friendsCircleStartTime"); }

	public void storeFriendsCirclesEndTime(String time) { putString("friendsCircleEndTime", time); }
	public String getFriendsCircleEndTime() { return getString("friendsCircleEndTime"); }

	public void storeFriendsCircleUpdateTime(String time) { putString("friendsCircleUpdateTime", time); }
	public String getFriendsCircleUpdateTime() { return getString("friendsCircleUpdateTime"); }

	// 自动登录 1, 否则 0
	public void storeAutoLogin(int autoLogin) { putInt("autoLogin", autoLogin); }
	/**
	 * An unset value reads 0, the same as auto-login off.
	 */
	public int getAutoLogin() { return getInt("autoLogin"); }

	// 新的好友请求数
	public void storeNewCode(int count) { putInt("newCode", count); }
	public int getNewCode() { return getInt("newCode"); }

	public void storeRed(int red) { putInt("red", red); }
	public int getRed() { return getInt("red"); }

	public void storeAttentCircle(int count) { putInt("attentCircle", count); }
	public int getAttentCircle() { return getInt("attentCircle"); }

	public void storeCreateCircle(int count) { putInt("createCircle", count); }
	public int getCreateCircle() { return getInt("createCircle"); }

	/**
	 * Read-only in this class; both return 0 while their keys are absent from the file.
	 */
	public int getChildCount() { return getInt("childCount"); }
	public int getChildMaxCount() { return getInt("childMaxCount"); }

	// 启动参数(秒)
	public void storeMiao(int miao) { putInt("miao", miao); }

	// 服务器时间与本机时间之差
	public void storeServerTime(long time) { sp.edit().putLong("serverTime", time).commit(); }
	/**
	 * Kept as a long with its own default of 0; SharedPreferences throws ClassCastException if a
	 * key stored as a long is read with getInt.
	 */
	public long getServerTime() { return sp.getLong("serverTime", 0); }

	/**
	 * These five keys are write-only in this class; no getter here reads them back.
	 */
	public void storeASXID(String id) { putString("asxId", id); }
	public void storeDeviceNumber(String number) { putString("deviceNumber", number); }
	public void storeDeviceTrackerId(String id) { putString("deviceTrackerId", id); }
	public void storeDevicePhoneNumber(String phone) { putString("devicePhoneNumber", phone); }
	public void storeUserMobile(String mobile) { putString("userMobile", mobile); }
}
