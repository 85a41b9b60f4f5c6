/*
 * Draws a half-transparent red circle of radius 20 wherever the user touches and follows the
 * finger. It also remembers where the touch last moved or lifted. Touch events update the center
 * and request a redraw, and onDraw clamps the center before painting.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BallView extends View
{
	private int lastX;
	private int lastY;
	private Paint paint;

	private float circleX = 50;
	private float circleY = 50;

	private int radius = 20;

	public BallView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public BallView(Context context)
	{
		super(context);
		initPaint();
	}

	private void initPaint()
	{
		paint = new Paint();
		paint.setAntiAlias(true);
		int alpha = 127; // 透明度 [0~255] 越小越透明
		int red = 255;
		int green = 0;
		int blue = 0;
		int argb = Color.argb(alpha, red, green, blue);
		paint.setColor(argb);
	}

	/**
	 * Keeps the center at least one radius from the left and top edges, so a touch at (5, 80) is
	 * drawn centered at (20, 80).
	 */
	private void clampCenter()
	{
		if (circleX <= radius)
			circleX = radius;
		if (circleY <= radius)
			circleY = radius;
	}

	/**
	 * Returns a new array on each call; both values stay 0 until the first move or lift.
	 */
	public int[] getLocation()
	{
		return new int[] { lastX, lastY };
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
		// clear
		canvas.drawColor(Color.argb(0, 0xff, 0, 0));

		clampCenter();
		canvas.drawCircle(circleX, circleY, radius, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true for every action, ACTION_DOWN included, keeps this view receiving the
		// rest of the gesture.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// The cast drops the fraction, so 12.7 becomes 12.
			circleX = (int) event.getX();
			circleY = (int) event.getY();
			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			circleX = (int) event.getX();
			circleY = (int) event.getY();
			postInvalidate();
			// falls through: a move also records the last location
		case MotionEvent.ACTION_UP:
			circleX = (int) event.getX();
			circleY = (int) event.getY();
			lastX = (int) event.getX();
			lastY = (int) event.getY();
			postInvalidate();
			break;
		}
		return true;
	}
}
