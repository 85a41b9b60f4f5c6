/*
 * ScrollView that reports each scroll change to one optional listener, passing the new x and y
 * offsets.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 身高刻度尺：滚动时通知监听者
 */
public class MyScrollView extends ScrollView {
	public interface OnScrollChangedListener {
		/**
		 * Receives only the new offsets, not the old ones; for the vertical view y carries the
		 * position.
		 */
		void onScrollChanged(int x, int y);
	}

	private OnScrollChangedListener listener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScrollChanged(l, t);
	}
}
