/*
 * A single process-wide mutable value; any assignment changes it for every later reader.
 */
package com.selravan.kids.location;

/**
 * 手机当前所在城市(地点搜索的范围)
 */
public class CurrentLocation {
	public static String city = "北京";
}
