package com.dradalio.xiaoxin.util;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 显示网络图片(头像等), 由 LoadingImgUtil 加载; progressBar 可为 null, cacheOnDisk 为 true 时也存磁盘缓存。
 */
public class ImageLoader {

	public static void display(String url, ImageView imageView, ProgressBar progressBar, boolean cacheOnDisk) {
		LoadingImgUtil.loadimg(url, imageView, progressBar, cacheOnDisk);
	}

	public static void displayImage(String url, ImageView imageView, ProgressBar progressBar, boolean cacheOnDisk) {
		display(url, imageView, progressBar, cacheOnDisk);
	}
}
