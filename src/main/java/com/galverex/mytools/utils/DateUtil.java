/*
 * Parses and formats dates with a new SimpleDateFormat on every call, in the default locale and
 * time zone.
 */
package com.galverex.mytools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 把 "yyyy-MM-dd" (后面可带 " HH:mm") 的文字转成日期, 不能解析时返回 null
	 */
	public static Date getDateFromString(String str) {
		if (str == null) {
			return null;
		}
		try {
			// The trimmed length chooses the pattern: more than 10 characters means hours and
			// minutes are expected, and parse ignores any text after the minutes.
			if (str.trim().length() > 10) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str.trim());
			}
			return new SimpleDateFormat("yyyy-MM-dd").parse(str.trim());
		} catch (ParseException e) {
			// Unparseable text is logged and returned as null, as null input is.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 当前时间, 形如 20240131235959 (用作文件名)
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
