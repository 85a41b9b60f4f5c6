/*
 * HorizontalScrollView that forwards each scroll change to one optional listener, reusing
 * MyScrollView's listener type.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 体重刻度尺：滚动时通知监听者
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	private MyScrollView.OnScrollChangedListener listener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(MyScrollView.OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// super runs first, so the view's scroll position is already updated; for this horizontal
		// view x carries the offset and y normally stays 0.
		if (listener != null)
			listener.onScrollChanged(l, t);
	}
}
