/*
 * Tells whether a string parses under a SimpleDateFormat pattern; a null argument gives false.
 */
package com.galverex.wheel.widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断文字是否是给定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String str, String pattern) {
		if (str == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		try {
			format.parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
