/*
 * Draws a circular progress ring. A light gray full circle is drawn first, then a green arc that
 * starts at twelve o'clock and sweeps progress/max of 360 degrees, then the whole percentage as
 * centered text. setMax and setProgress are synchronized and call postInvalidate, so they may be
 * called off the UI thread. onDraw recomputes every size from the current width and height.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色圆环上按 progress / max 画出绿色的一段, 中间显示百分比。
 */
public class RoundProgressBar extends View {

	/**
	 * One Paint is reused for the ring, the arc and the text, so each drawing step sets its own
	 * style, stroke width and color first.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		// Lowering max below the current progress pulls progress down to the new max, so the arc
		// cannot sweep past the full circle after this call.
		if (progress > max) {
			progress = max;
		}
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress > max ? max : progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a twelfth of the width but at least 4 px. The radius subtracts half the
		// stroke so the ring stays inside the smaller side: a 120x120 view gives stroke 10 and
		// radius 55.
		float stroke = Math.max(4f, getWidth() / 12f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		canvas.drawCircle(cx, cy, radius, paint);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		// A max of 0 draws no arc and shows 0% instead of dividing by zero; progress 30 of max 120
		// sweeps 90 degrees.
		float sweep = max == 0 ? 0 : 360f * progress / max;
		canvas.drawArc(oval, -90, sweep, false, paint);
		// The product is formed in long before dividing, so large progress values cannot overflow
		// int; 30 of 120 gives 25.
		int percent = max == 0 ? 0 : (int) (100L * progress / max);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
		paint.setTextSize(radius * 0.6f);
		String text = percent + "%";
		// x centers the text by its measured width; adding a third of the text size to y lowers
		// the baseline so the digits sit near the vertical center.
		canvas.drawText(text, cx - paint.measureText(text) / 2f, cy + paint.getTextSize() / 3f, paint);
	}
}
