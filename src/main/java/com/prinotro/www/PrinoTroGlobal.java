/*
 * Keeps the watch part's process-wide state in static fields: the login result, locally saved
 * settings, the database helper, the open ActivityBase screens and the phone's coordinates. onInit
 * must run first for the settings, the database and setSetupParam to work, and
 * PrinoTroAppInterface.loginPrinoTroApp calls it. Settings are read once into one shared
 * SetupInfo; callers edit it through getSetupInfo, and setSetupParam writes it back.
 */
package com.prinotro.www;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galverex.mytools.db.SQLiteTools;
import com.prinotro.www.bean.LoginEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手表部分的全局状态: 登录结果、本机设置、本地数据库、打开的界面、手机自己的位置。
 */
public class PrinoTroGlobal {

	private static final String SETUP_PREFS = "prinotro_setup";

	/**
	 * Holding the application context rather than an Activity keeps no screen alive; the field
	 * also records whether onInit has run.
	 */
	private static Context appContext = null;
	private static LoginEntity loginResult = null;
	private static SetupInfo setupInfo = new SetupInfo();
	private static SQLiteTools sqliteTools = null;
	private static final List<Activity> activities = new ArrayList<Activity>();

	/** 手机自己的位置 (纬度、经度) */
	public static double g_myLocationLatitude = 0;
	public static double g_myLocationLongitude = 0;

	/**
	 * 记下应用的 Context, 打开本地数据库, 读出保存的设置。同一个应用重复调用时不再做。
	 */
	public static synchronized void onInit(Context context) {
		// Any activity of the same app yields the same application context, so repeat calls return
		// here.
		if (appContext == context.getApplicationContext()) {
			return;
		}
		appContext = context.getApplicationContext();
		sqliteTools = new SQLiteTools(appContext);
		SharedPreferences sp = appContext.getSharedPreferences(SETUP_PREFS, Context.MODE_PRIVATE);
		// Each key falls back to the current value, so on first run SetupInfo's own defaults stay.
		setupInfo.setUserName(sp.getString("userName", setupInfo.getUserName()));
		setupInfo.setPassword(sp.getString("password", setupInfo.getPassword()));
		setupInfo.setNotificationmsg(sp.getBoolean("notificationmsg", setupInfo.isNotificationmsg()));
		setupInfo.setAudio(sp.getBoolean("audio", setupInfo.isAudio()));
		setupInfo.setVibration(sp.getBoolean("vibration", setupInfo.isVibration()));
		setupInfo.setMap_type(sp.getBoolean("map_type", setupInfo.isMap_type()));
	}

	public static SetupInfo getSetupInfo() {
		return setupInfo;
	}

	/**
	 * 保存当前设置
	 */
	public static void setSetupParam() {
		// Before onInit there is no context to save through, so nothing is written.
		if (appContext == null) {
			return;
		}
		appContext.getSharedPreferences(SETUP_PREFS, Context.MODE_PRIVATE).edit()
				.putString("userName", setupInfo.getUserName())
				.putString("password", setupInfo.getPassword())
				.putBoolean("notificationmsg", setupInfo.isNotificationmsg())
				.putBoolean("audio", setupInfo.isAudio())
				.putBoolean("vibration", setupInfo.isVibration())
				.putBoolean("map_type", setupInfo.isMap_type())
				.commit();
	}

	public static LoginEntity getLoginResult() {
		return loginResult;
	}

	public static void setLoginResult(LoginEntity result) {
		loginResult = result;
	}

	public static SQLiteTools getSqliteTools() {
		return sqliteTools;
	}

	/**
	 * 显示本地图片文件; 路径为空或文件读不出时显示默认图片 defRes。
	 * 最后一个参数调用者都传 0, 不使用。
	 */
	public static void DisplayImage(String path, ImageView imageView, int defRes, int unused) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = null;
		// A null, empty or missing path, a folder, or a file BitmapFactory can't decode (it
		// returns null) all end with defRes.
		if (path != null && path.length() > 0 && new File(path).isFile()) {
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defRes);
		}
	}

	static void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	static void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/**
	 * 关闭所有打开的手表界面 (ActivityBase)
	 */
	public static void finishAllActivity() {
		List<Activity> copy;
		synchronized (activities) {
			// Finishing from a copy, outside the lock, keeps the loop off the shared list that
			// removeActivity edits when each screen is later destroyed.
			copy = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
