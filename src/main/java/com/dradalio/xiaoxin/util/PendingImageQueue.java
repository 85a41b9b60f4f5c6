package com.dradalio.xiaoxin.util;

import java.util.List;

import android.graphics.Bitmap;

/**
 * 发布作业/通知页面待上传的图片, 与 Bimp 是同一份数据(从相册选图的 TestPicActivity 写进 Bimp.drr):
 * imagePaths 为图片路径, selectedImages 为已解码的压缩图, selectedCount 为已解码的张数。
 */
public class PendingImageQueue {

	public static List<String> imagePaths = Bimp.drr;
	public static List<Bitmap> selectedImages = Bimp.bmp;
	/** 与 selectedImages 同一份(发布班级时光页面用这个名字) */
	public static List<Bitmap> images = Bimp.bmp;
	public static int selectedCount = 0;
}
