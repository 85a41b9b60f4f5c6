/*
 * A dark translucent text strip: init and startLoadingAnimation show it with the locating text,
 * and stopLoadingAnimation swaps in the done text.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * 正在定位的提示
 */
public class RequestLocationLayout extends TextView {
	public RequestLocationLayout(Context context) {
		super(context);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		setTextColor(Color.WHITE);
		setPadding(20, 10, 20, 10);
	}

	public void startLoadingAnimation() {
		setText("正在定位...");
		setVisibility(View.VISIBLE);
	}

	public void init() {
		startLoadingAnimation();
	}

	/**
	 * Leaves visibility unchanged, so the strip stays shown until a caller hides it.
	 */
	public void stopLoadingAnimation() {
		setText("定位完成");
	}
}
