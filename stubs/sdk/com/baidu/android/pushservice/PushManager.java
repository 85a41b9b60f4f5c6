package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's PushManager: there is no push connection, so startWork does
 * nothing (no bind result is delivered).
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
