/*
 * Singleton that writes each message to the Android debug log under the tag "kids".
 */
package com.selravan.kids.extra;

import android.util.Log;

public class AppLogger {
	private static final AppLogger instance = new AppLogger();

	public static AppLogger getInstance() {
		return instance;
	}

	public void log(String msg) {
		Log.d("kids", msg);
	}
}
