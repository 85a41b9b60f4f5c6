package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;

/**
 * Stand-in for the XG push SDK's cache: the register info is the token that XGPushManager gave this
 * process, or null before registerPush.
 */
public class CacheManager {

	public static String getRegisterInfo(Context context) {
		return XGPushConfig.getToken(context);
	}
}
