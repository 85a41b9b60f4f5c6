/*
 * Process-wide list of open activities held in a static singleton. An activity stays in the list
 * until unregister removes it, and registering the same activity twice adds it twice.
 */
package com.selravan.kids.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的孩子端界面
 */
class SessionManager {
	private static final SessionManager instance = new SessionManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	static SessionManager getInstance() {
		return instance;
	}

	void register(Activity activity) {
		activities.add(activity);
	}

	void unregister(Activity activity) {
		activities.remove(activity);
	}
}
