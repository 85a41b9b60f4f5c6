/*
 * Returns the display height in pixels by filling DisplayMetrics from the activity's default
 * display, read fresh on each call.
 */
package com.dradalio.xiaoxin.widgettimes;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度(像素) */
	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
