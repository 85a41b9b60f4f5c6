/*
 * Hands the call to NetworkUtils.isNetworkAvailable, so both give the same answer for the same
 * context.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;

/**
 * 旧页面使用的网络状态判断, 与 NetworkUtils 相同。
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
