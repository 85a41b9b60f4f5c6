/*
 * ImageView that loads a URL through Universal Image Loader and darkens while pressed if it is
 * clickable.
 */
package com.dradalio.xiaoxin.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 按地址显示网络图片的 ImageView；按下时变暗，松开复原。
 */
public class CustomImageView extends ImageView {

	private String url;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		// Skips null, and skips a repeated URL only when a drawable is already shown, so a URL
		// whose first load left nothing is requested again.
		if (url == null || url.equals(this.url) && getDrawable() != null) {
			return;
		}
		this.url = url;
		// Before the loader is initialized the URL is stored but nothing loads.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (isClickable()) {
			// 0x55000000 is a translucent black tint; 0 is fully transparent and leaves the image
			// as it is.
			setColorFilter(pressed ? 0x55000000 : 0);
		}
	}
}
