/*
 * Wraps a Context to report the screen height in pixels, read from the current display metrics on
 * each call.
 */
package com.galverex.wheel.widget;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private Context context;

	public ScreenInfo(Context context) {
		this.context = context;
	}

	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
