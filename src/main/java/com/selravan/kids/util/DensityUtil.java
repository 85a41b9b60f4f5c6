/*
 * Converts dp to pixels as dp times display density plus 0.5. For example, 10dp at density 1.5
 * gives 15.5.
 */
package com.selravan.kids.util;

import android.content.Context;

public class DensityUtil {
	private static boolean initialized = false;
	
	public static float dpToPx(Context c, float dp) {
			float density = c.getResources().getDisplayMetrics().density;
		return dp * density + 0.5f;
	}
}
