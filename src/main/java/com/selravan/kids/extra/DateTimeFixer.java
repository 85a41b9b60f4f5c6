/*
 * Static string helpers for time stamps and fence descriptions, plus parsing of an integer-scaled
 * coordinate pair into a map point.
 */
package com.selravan.kids.extra;

import com.baidu.mapapi.model.LatLng;

/**
 * 服务器时间与围栏描述的整理
 */
public class DateTimeFixer {

	/** 定位时间统一为 yyyyMMddHHmmss，去掉分隔符 **/
	public static String fix(String terminalId, String dateTime) {
		if (dateTime == null)
			return "";
		// A null time gives "". Otherwise every non-digit is dropped, so "12:30:05" becomes
		// "123005".
		return dateTime.replaceAll("[^0-9]", "");
	}

	/** 矩形围栏描述去掉空白和首尾多余的分号 **/
	public static String normalizeDesc(String desc) {
		// Removes every whitespace character first, so " ;a; b;;" becomes "a;b".
		String s = desc.replaceAll("\\s", "");
		while (s.startsWith(";"))
			s = s.substring(1);
		while (s.endsWith(";"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/** "纬度*1E6,经度*1E6" **/
	public static LatLng parseLatLng(String point) {
		String[] v = point.split(",");
		// Divides each part by one million, so "39500000,116400000" gives 39.5 and 116.4.
		return new LatLng(Double.parseDouble(v[0]) / 1E6, Double.parseDouble(v[1]) / 1E6);
	}
}
