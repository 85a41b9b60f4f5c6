/*
 * ImageView that clips all of its drawing to a circle centred in the view, with a radius of half
 * the shorter side, so a rectangular picture shows as a disc.
 */
package com.prinotro.www.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 按控件内切圆裁剪后再画图片
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused on every draw so no Path is allocated per frame; it is reset before being refilled.
	 */
	private final Path clipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		clipPath.reset();
		// For a 200×120 view the circle sits at (100, 60) with radius 60, touching the top and
		// bottom edges.
		clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip from affecting anything drawn on this canvas after
		// super.onDraw.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
