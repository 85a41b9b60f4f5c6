/*
 * Static helpers that forward image rotation and emoji filtering to Utils and date comparison to
 * DialogUtil, plus two timestamp builders for file names.
 */
package com.dradalio.xiaoxin.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.graphics.Bitmap;

/**
 * 旧页面使用的图片和文字工具。
 */
public class ImageUtil {

	public static int readPictureDegree(String path) {
		return Utils.readPictureDegree(path);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		return Utils.rotateBitmap(bitmap, degree);
	}

	/** 去掉表情字符 */
	public static String filterEmoji(String source) {
		return Utils.filterEmoji(source);
	}

	/** 发布内容: 去掉表情字符 */
	public static String filterContent(String source) {
		return Utils.filterEmoji(source);
	}

	/** 用作文件名的时间, yyyyMMddHHmmss */
	public static String getTimeString() {
		// Second precision, so two calls within one second return the same text;
		// getCurrentTimeString adds three millisecond digits. Both use the device time zone and do
		// not apply the Global.date offset.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** 用作文件名的时间, yyyyMMddHHmmssSSS */
	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/** 开始晚于结束为 1, 早于为 -1, 相同为 0 */
	public static int compareDates(String beginDate, String endDate) {
		return DialogUtil.compareDates(beginDate, endDate);
	}
}
