package com.d.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated analytics agent (page start/end by name, session resume/pause by
 * context): records nothing.
 */
public class g {

	public static void a(String page) {
	}

	public static void b(String page) {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
