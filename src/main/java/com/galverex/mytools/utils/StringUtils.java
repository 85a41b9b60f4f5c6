package com.galverex.mytools.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白字符时为 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 长度: 中文等非 ASCII 字符算 2, 其余算 1
	 */
	public static int lenWithChinese(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}

	/**
	 * null 变为空串, 其他原样返回
	 */
	public static String getStringValue(String str) {
		return str == null ? "" : str;
	}
}
