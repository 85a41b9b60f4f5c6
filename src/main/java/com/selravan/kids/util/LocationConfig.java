/*
 * Shared static settings; saveDir copies PathConfig.dataDir once, when this class is first
 * initialized.
 */
package com.selravan.kids.util;

import com.selravan.kids.extra.PathConfig;

/**
 * 升级包的地址和保存目录；地址由 ServerSettings 从设置文件(kids.upgrade.url)读入
 */
public class LocationConfig {
	public static String url;
	public static String saveDir = PathConfig.dataDir;
}
