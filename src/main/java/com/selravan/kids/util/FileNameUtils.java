/*
 * Small static helpers over java.io.File paths and URL names.
 */
package com.selravan.kids.util;

import java.io.File;

public class FileNameUtils {
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 取URL最后一段(去掉查询串)作文件名 **/
	public static String toFileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		// E.g. "a/b.apk?v=3" becomes "b.apk"; with no slash the whole string is kept, and a
		// trailing slash gives an empty name.
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
