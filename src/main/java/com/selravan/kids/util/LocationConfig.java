package com.selravan.kids.util;

import com.selravan.kids.extra.PathConfig;

/**
 * 升级包的地址和保存目录
 */
public class LocationConfig {
	public static String url = "http://127.0.0.1/kids/upgrade.apk";
	public static String saveDir = PathConfig.dataDir;
}
