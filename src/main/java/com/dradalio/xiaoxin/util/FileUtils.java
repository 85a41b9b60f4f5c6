/*
 * Saves and clears images for posting under one fixed folder on external storage, and downloads
 * remote files into a per-user folder. saveBitmap writes SDPATH + name + ".JPEG", and deleteDir
 * empties and removes that folder. downloadFile streams an HTTP reply to disk and returns the
 * local path, or "" on failure.
 */
package com.dradalio.xiaoxin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * 发布页面压缩后的图片存放在 SDPATH 下, 文件名为 名字 + ".JPEG"。
 */
public class FileUtils {

	/**
	 * Built once, when the class is loaded, from the external storage root plus "/formats/".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/** 保存为 SDPATH + name + ".JPEG" */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(SDPATH, name + ".JPEG");
			// An existing file with the same name is removed first, so saving one name twice keeps
			// only the newer image.
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 90 of 100; an IOException from opening or writing is printed and not
			// reported to the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除 SDPATH 下的全部文件 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only plain files are removed; if a subfolder exists, dir.delete() below fails
				// because File.delete cannot remove a non-empty folder.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	/**
	 * 下载文件到 外部存储/orange/用户id/, 文件名为下载时间 + suffix。
	 * 返回本地路径, 失败为 ""。
	 */
	public String downloadFile(String uid, String url, String suffix) {
		HttpURLConnection conn = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + "/orange/" + uid + "/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, Utils.getMsgCurrentTime() + suffix);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status outside 200-299, e.g. 404, returns "" before any file is created.
			if (conn.getResponseCode() / 100 != 2) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Output is closed before input, and the connection is disconnected last in
					// the outer finally, including on the error path.
					out.close();
				}
			} finally {
				in.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
