/*
 * Keeps one lazily created helper on the application context where there is one, used to turn dp
 * into pixels and to read the screen width.
 */
package com.dradalio.xiaoxin.ninegridview;

import android.content.Context;

/**
 * 屏幕尺寸和 dp 换算。
 */
public class ScreenTools {

	private static ScreenTools mScreenTools;
	private Context context;

	private ScreenTools(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		if (mScreenTools == null) {
			mScreenTools = new ScreenTools(context);
		}
		return mScreenTools;
	}

	public int dip2px(float dip) {
		// Adding 0.5 rounds before the cast truncates: 3 dp at density 1.5 gives 4.5, plus 0.5 is
		// 5.0, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
