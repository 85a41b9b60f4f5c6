/*
 * Gives callers a "temp" folder inside the app's cache directory, creating it and any missing
 * parents when it is absent.
 */
package com.galverex.mytools.utils;

import android.content.Context;

import java.io.File;

/**
 * 存储路径
 */
public class StorageUtils {

	/**
	 * 应用的临时缓存目录 (不存在时创建)
	 */
	public static File getTempCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), "temp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
