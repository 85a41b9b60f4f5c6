package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the XG push SDK's configuration: debug output has nothing to show;
 * the token is the one XGPushManager.registerPush gave this process (null before).
 */
public class XGPushConfig {

	public static void enableDebug(Context context, boolean enable) {
	}

	public static String getToken(Context context) {
		return XGPushManager.token;
	}
}
