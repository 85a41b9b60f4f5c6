/*
 * Reads and writes strings and ints in one private SharedPreferences file that every caller
 * shares, so keys from different features must not clash.
 */
package com.selravan.kids.extra;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	private static final String NAME = "selravan_kids";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes to storage synchronously before it returns, and its success flag is
		// discarded here.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
