/*
 * Scanner overlay. It draws a centered square frame two thirds of the shorter side, a translucent
 * dark fill around it, a green outline, yellow dots for candidate result points, and the er text
 * below the frame. addPossibleResultPoint adds points and drawViewfinder clears them. Both share
 * the list with onDraw under a lock and ask for a redraw with postInvalidate, so they can be
 * called off the UI thread.
 */
package com.dradalio.xiaoxin.zxing.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

/**
 * 扫码取景框：中间一个方框，框外变暗，框内画出解码时发现的可能结果点；
 * er 不为空时在框下方显示这段提示。
 */
public final class ViewfinderViewfinder extends View {

	/** 框下方的提示文字 */
	public String er;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderViewfinder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Rect frame() {
		// A 1080x1920 view gives size 720, left 180 and top 600.
		int size = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = frame();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four rectangles cover the areas above, left of, right of and below the frame, leaving
		// its inside undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF2EAD5B);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFC83D);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				// Point coordinates are scaled from view size into the frame, and Math.max(1, ...)
				// avoids dividing by zero before layout. With the sizes above, x 540 maps to 180 +
				// 540 * 720 / 1080 = 540.
				canvas.drawCircle(frame.left + point.getX() * frame.width() / Math.max(1, width), frame.top + point.getY()
						* frame.height() / Math.max(1, height), 6, paint);
			}
		}
		if (er != null && er.length() > 0) {
			paint.setColor(0xFFFFFFFF);
			// 14 sp is converted to pixels with scaledDensity, so the text follows the user's
			// font-size setting.
			paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
			paint.setTextAlign(Paint.Align.CENTER);
			// Center-aligned at the view's middle, with the baseline two text sizes below the
			// frame.
			canvas.drawText(er, width / 2f, frame.bottom + paint.getTextSize() * 2, paint);
		}
	}

	/** 清掉旧的结果点并重画 */
	public void drawViewfinder() {
		synchronized (possibleResultPoints) {
			possibleResultPoints.clear();
		}
		postInvalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}
}
