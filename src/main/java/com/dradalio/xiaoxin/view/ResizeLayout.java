/*
 * LinearLayout that passes each size change, with new and old width and height, to one
 * OnResizeListener after the base class handles it.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 大小变化时（如软键盘弹出、收起）通知监听者的根布局。
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, changes go unreported; on the first layout the old sizes are 0.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
