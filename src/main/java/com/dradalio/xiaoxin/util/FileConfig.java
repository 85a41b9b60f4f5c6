package com.dradalio.xiaoxin.util;

/**
 * 发布页面压缩后的图片所在目录, 与 FileUtils.SDPATH 相同(文件名为 名字 + ".JPEG")。
 */
public class FileConfig {

	public static String imageDir = FileUtils.SDPATH;

	/** 同 imageDir(发布班级时光页面用这个名字) */
	public static String imagePath = FileUtils.SDPATH;
}
