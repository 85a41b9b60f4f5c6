/*
 * Builds paths for temporary audio and image files inside the directory from
 * StorageUtils.getTempCacheDirectory, checks whether they exist and deletes them. Two naming
 * schemes sit side by side. With the fixed names AUDIO_FILE and IMAGE_FILE, every call resolves to
 * the same path, so successive uses share one file. With timestamped names from DateUtil, the path
 * changes with the time of the call. Each del and have method rebuilds or takes the same path as
 * its matching get method. clearFiles removes every file that getFiles lists.
 */
package com.galverex.mytools.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 系统临时文件路径管理器
 * 
 */
public final class TempFilesManagerUtil {
	private static String tag = TempFilesManagerUtil.class.getSimpleName();

	private static String AUDIO_FILE = "AUDIO_FILE.amr";

	private static String IMAGE_FILE = "IMAGE_FILE.jpg";

	/**
	 * Names from getFiles are joined to getHomePath with a slash, so they are treated as names
	 * relative to the temp directory. A null or empty list returns at once. The result of each
	 * delete is ignored, so a file that cannot be removed stays without notice.
	 */
	public static void clearFiles(Context context) {
		List<String> list = getFiles(context);

		if (list == null || (list != null && list.size() <= 0)) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			String strPath = getHomePath(context) + "/" + list.get(i);
			File file = new File(strPath);

			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 获取文件系统路径
	 * 
	 * @return
	 */
	public static String getHomePath(Context context) {
		return StorageUtils.getTempCacheDirectory(context).getAbsolutePath();
	}

	/**
	 * 获取缓存文件夹下的所有文件
	 * 
	 * @return
	 */
	public static List<String> getFiles(Context context) {
		return FileUtils.getFiles(StorageUtils.getTempCacheDirectory(context).getAbsolutePath(), false);
	}

	/***
	 * 
	 * 普通Audio
	 * 
	 */

	public static void delNormalAudioFile(Context context, String fileName) {
		File audioFile = new File(fileName);

		if (audioFile.exists()) {
			audioFile.delete();
		}
	}

	/**
	 * Unlike getTempAudioFileName, the name comes from DateUtil.getDateTime() plus .amr, so the
	 * path changes with the time of the call. Only the path is built; no file is created.
	 */
	public static String getNormalAudioFileName(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);
		return file.getAbsolutePath() + "/" + DateUtil.getDateTime() + ".amr";
	}

	/***
	 * 普通Image
	 * 
	 */

	public static void delNormalImageFile(Context context, String fileName) {
		File imageFile = new File(fileName);

		if (imageFile.exists()) {
			imageFile.delete();
		}
	}

	public static String getNormalImageFileName(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);
		return file.getAbsolutePath() + "/" + DateUtil.getDateTime() + ".jpg";
	}

	/***
	 * 
	 * Audio
	 * 
	 */

	/***
	 * 判断指定录音音频文件是否存在
	 * 
	 * @param file_name
	 *            全路径
	 * @return
	 */
	public static boolean haveNormalAudioFile(String file_name) {
		// A blank path is reported as missing before any File is built; otherwise the full path is
		// checked exactly as given.
		boolean bFlag = false;

		if (StringUtils.isBlank(file_name)) {
			bFlag = false;
		} else {
			File file = new File(file_name);

			bFlag = file.exists();
		}

		return bFlag;
	}

	public static boolean haveNormalImageFile(String file_name) {
		boolean bFlag = false;

		if (StringUtils.isBlank(file_name)) {
			bFlag = false;
		} else {
			File file = new File(file_name);

			bFlag = file.exists();
		}

		return bFlag;
	}

	/**
	 * Rebuilds the same fixed path that getTempAudioFileName returns and removes that file only if
	 * it is present.
	 */
	public static void delTempAudioFile(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);
		File audioFile = new File(file.getAbsolutePath() + "/" + AUDIO_FILE);

		if (audioFile.exists()) {
			audioFile.delete();
		}
	}

	public static String getTempAudioFileName(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);
		return file.getAbsolutePath() + "/" + AUDIO_FILE;
	}

	public static void delTempImageFile(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);

		File imageFile = new File(file.getAbsolutePath() + "/" + IMAGE_FILE);

		if (imageFile.exists()) {
			imageFile.delete();
		}
	}

	public static String getTempImageFileName(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);

		return file.getAbsolutePath() + "/" + IMAGE_FILE;
	}

	public static String getLocalHeadImageFileName(Context context) {
		File file = StorageUtils.getTempCacheDirectory(context);

		// HH is the 24-hour field, so times twelve hours apart format differently. The name has no
		// extension and contains a space and colons.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return file.getAbsolutePath() + "/" + str;
	}

	public static boolean haveTempAudioFile(Context context) {

		String fileName = getTempAudioFileName(context);

		File file = new File(fileName);

		return file.exists();
	}

	public static boolean haveTempImageFile(Context context) {

		String fileName = getTempImageFileName(context);

		File file = new File(fileName);

		return file.exists();
	}
}
