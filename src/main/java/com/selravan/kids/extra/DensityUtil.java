/*
 * Converts density-independent pixels to physical pixels using the display density of the given
 * context.
 */
package com.selravan.kids.extra;

import android.content.Context;

public class DensityUtil {
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest value for positive inputs, so 11 dp
		// at density 1.5 is 16.5 + 0.5, cast to 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Delegates unchanged to dip2px.
	 */
	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}
}
