/*
 * Loads images from URLs into ImageViews through the Universal Image Loader singleton and can show
 * a progress bar while an image loads. Every public method ends in display(). display() gets the
 * loader, setting it up on first use, and passes it options built from a shared base plus a scale
 * type chosen by the calling method. It also attaches a listener that shows and hides the progress
 * bar. The base options always cache in memory and decode to RGB_565; only disk caching varies,
 * and the shorter entry points fix it to true.
 */
package com.dradalio.xiaoxin.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 用 universal-image-loader 加载网络图片到 ImageView。
 * 传入的 ProgressBar(可为 null)在加载时显示, 结束后隐藏。
 * cacheOnDisk 为 true 时图片也存到磁盘缓存。
 */
public class LoadingImgUtil {

	/**
	 * Sets up the global loader with the default configuration the first time any method runs;
	 * later calls reuse it, so a configuration set up earlier elsewhere is kept. The application
	 * context is passed so the global singleton does not hold the activity of the view.
	 */
	private static ImageLoader loader(ImageView imageView) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext()
					.getApplicationContext()));
		}
		return imageLoader;
	}

	/**
	 * RGB_565 stores two bytes per pixel and has no alpha, half the memory of ARGB_8888, so
	 * transparent areas of an image lose their transparency. considerExifParams makes the loader
	 * rotate or flip the image by its EXIF orientation.
	 */
	private static DisplayImageOptions.Builder options(boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(cacheOnDisk)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static void display(String url, ImageView imageView, final ProgressBar progressBar,
			DisplayImageOptions options) {
		// The bar becomes visible on start and GONE, freeing its space, on failure, completion or
		// cancellation; with a null bar every callback does nothing.
		loader(imageView).displayImage(url, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 一般图片(头像等) */
	public static void loadimg(String url, ImageView imageView, ProgressBar progressBar) {
		loadimg(url, imageView, progressBar, true);
	}

	public static void loadimg(String url, ImageView imageView, ProgressBar progressBar,
			boolean cacheOnDisk) {
		// IN_SAMPLE_POWER_OF_2 decodes with a power-of-two sample size: a 2000-pixel-wide image
		// for a 600-pixel view is decoded at 1000 px (factor 2), since a factor of 4 would give
		// 500, below the target.
		display(url, imageView, progressBar, options(cacheOnDisk)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build());
	}

	/** 广告、新闻图片, 按控件大小缩放 */
	public static void loadimgAd(String url, ImageView imageView, ProgressBar progressBar,
			boolean cacheOnDisk) {
		// EXACTLY scales the decoded image down to the view's target size instead of stopping at a
		// power of two.
		display(url, imageView, progressBar, options(cacheOnDisk)
				.imageScaleType(ImageScaleType.EXACTLY).build());
	}

	/** 大图, 不缩小 */
	public static void loadimgBig(String url, ImageView imageView, ProgressBar progressBar,
			boolean cacheOnDisk) {
		// NONE_SAFE keeps the full size unless it exceeds the largest bitmap the device can draw,
		// so this path uses the most memory per image.
		display(url, imageView, progressBar, options(cacheOnDisk)
				.imageScaleType(ImageScaleType.NONE_SAFE).build());
	}

	/** 圆角(圆形)的图片 */
	public static void loadimgBigFilletMax(String url, ImageView imageView,
			ProgressBar progressBar, boolean cacheOnDisk) {
		// The displayer rounds the corners with a 1000-pixel radius when the bitmap is shown;
		// scaling is the same as in loadimgAd.
		display(url, imageView, progressBar, options(cacheOnDisk)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(1000)).build());
	}

	/** 启动页的广告图 */
	public static void loadImgAds(String url, ImageView imageView, ProgressBar progressBar) {
		// Same result as loadimgAd with disk caching on.
		loadimgAd(url, imageView, progressBar, true);
	}

	/** 学校图片(启动后显示) */
	public static void loadduideimg(String url, ImageView imageView, ProgressBar progressBar) {
		loadimgAd(url, imageView, progressBar, true);
	}
}
