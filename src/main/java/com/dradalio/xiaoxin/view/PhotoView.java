/*
 * ImageView that sends touches through a GestureDetector. Confirmed single taps call the listener
 * set by setonClickListener, and long presses go to performLongClick. Double taps switch between
 * fit-center display and a matrix scaled by ZOOM around the tap point. zoomed records which of the
 * two states is shown.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 看大图的 ImageView: 双击在原大小和两倍之间切换(以点击处为中心), 单击交给 setonClickListener 设置的监听。
 * 长按仍由 setOnLongClickListener 处理。
 */
public class PhotoView extends ImageView {

	private static final float ZOOM = 2f;

	private View.OnClickListener tapListener;
	private boolean zoomed = false;
	private GestureDetector detector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onClick(PhotoView.this);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleZoom(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	// 单击图片
	public void setonClickListener(View.OnClickListener listener) {
		tapListener = listener;
	}

	private void toggleZoom(float x, float y) {
		if (zoomed) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			// Starts from the current fit-center matrix, so a tap at (100, 200) stays fixed while
			// the image doubles in size around it.
			Matrix matrix = new Matrix(getImageMatrix());
			matrix.postScale(ZOOM, ZOOM, x, y);
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		zoomed = !zoomed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector consumes skip ImageView's own touch handling.
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
