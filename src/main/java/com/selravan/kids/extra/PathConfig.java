/*
 * Local directory paths under the external storage root, each built once when the class is loaded.
 */
package com.selravan.kids.extra;

import android.os.Environment;

/**
 * 本地文件目录
 */
public class PathConfig {
	/**
	 * Reassigning baseDir later leaves the three derived paths still pointing under its first
	 * value.
	 */
	public static String baseDir = Environment.getExternalStorageDirectory() + "/kidsys";
	public static String dataDir = baseDir + "/data";
	public static String iconDir = baseDir + "/icon";
	public static String cacheDir = baseDir + "/cache";
}
