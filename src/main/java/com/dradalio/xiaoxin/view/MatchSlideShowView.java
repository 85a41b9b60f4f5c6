/*
 * Empty FrameLayout subclass with only the standard code and XML constructors.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 页面顶部的轮播图位置(页面只找到它, 不往里放图片)。
 */
public class MatchSlideShowView extends FrameLayout {

	public MatchSlideShowView(Context context) {
		super(context);
	}

	public MatchSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
