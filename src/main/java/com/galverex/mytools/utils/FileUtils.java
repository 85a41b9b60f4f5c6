/*
 * Lists the regular files directly inside one directory, as full paths or as bare names.
 */
package com.galverex.mytools.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 目录下的文件 (不含子目录); withPath 为 false 时只返回文件名
	 */
	public static List<String> getFiles(String dirPath, boolean withPath) {
		List<String> list = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null for a missing path, a non-directory or an I/O error, and all of
		// these give an empty list; the order of names is not defined.
		if (files == null) {
			return list;
		}
		for (File f : files) {
			if (f.isFile()) {
				list.add(withPath ? f.getAbsolutePath() : f.getName());
			}
		}
		return list;
	}
}
