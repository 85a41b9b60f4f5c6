/*
 * Calls a listener when a downward scroll brings the bottom of the single content child into view.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚到底部时通知监听者的 ScrollView(积分商城的分页加载)。
 */
public class BottomLoadingScrollView extends ScrollView {

	/** 滚到底部 */
	public interface ScrollBottomListener {
		void scrollBottom();
	}

	private ScrollBottomListener scrollBottomListener;

	public BottomLoadingScrollView(Context context) {
		super(context);
	}

	public BottomLoadingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		this.scrollBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// 内容的底边已经露出来
		if (scrollBottomListener != null && child != null && t > oldt
				&& t + getHeight() >= child.getMeasuredHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}
}
