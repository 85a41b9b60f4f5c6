/*
 * Keeps one process-wide stack of open activities so that all of them can be finished together.
 * The add and exit methods synchronise on the single instance. Registering first drops entries
 * that are finishing or destroyed, then adds the activity only if it is not already there. AppExit
 * finishes what remains and empties the stack.
 */
package com.dradalio.xiaoxin;

import java.util.Iterator;
import java.util.Stack;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * 界面栈管理：记录打开过的界面，退出应用时全部关闭。
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/** 单例 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 同 getInstance() */
	public static AppManager get() {
		return getInstance();
	}

	/** 添加界面到栈中，已在栈中的不重复添加（碎片会多次传入同一个 Activity）；已关闭的界面移出栈 */
	public synchronized void addActivity(Activity activity) {
		// Stale entries are pruned only here, on each registration; the isDestroyed check is
		// skipped below API 17, where that method does not exist.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a.isFinishing() || (Build.VERSION.SDK_INT >= 17 && a.isDestroyed())) {
				it.remove();
			}
		}
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 同 addActivity */
	public void add(Activity activity) {
		addActivity(activity);
	}

	/** 关闭栈中所有界面；结束进程由调用者决定 */
	public synchronized void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
