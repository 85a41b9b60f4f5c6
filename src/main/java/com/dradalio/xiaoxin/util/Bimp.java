/*
 * Holds the images picked for a post in three public static lists, so every part of the process
 * shares them. revitionImageSize decodes a picked file at reduced size. It first decodes only the
 * bounds, which reads width and height without allocating pixels and uses up the stream. It then
 * opens the file again to decode at the power-of-two sample size it settled on.
 */
package com.dradalio.xiaoxin.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 发布页面选中的图片: drr 为图片路径, bmp 为压缩后的图片, max 为已处理的张数。
 */
public class Bimp {

	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 读取图片并按 2 的倍数缩小, 直到宽和高都不超过 1000 像素。
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Example: a 3000x2000 image gives 3000, then 1500, then 750x500 at i = 2, so
			// inSampleSize becomes 4.
			if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(new FileInputStream(path));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		return bitmap;
	}
}
