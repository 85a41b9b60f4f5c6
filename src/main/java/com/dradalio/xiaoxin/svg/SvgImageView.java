/*
 * Plain ImageView subclass whose three constructors pass straight through, so it works from code
 * or from layout XML with attributes or a default style.
 */
package com.dradalio.xiaoxin.svg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图标的 ImageView（头像、按钮图片等）。
 */
public class SvgImageView extends ImageView {

	public SvgImageView(Context context) {
		super(context);
	}

	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
