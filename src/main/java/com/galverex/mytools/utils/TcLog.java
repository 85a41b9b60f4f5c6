/*
 * Forwards debug and warning messages to Android's Log; prefixing "" makes a null message print as
 * "null".
 */
package com.galverex.mytools.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class TcLog {

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, "" + msg);
	}
}
