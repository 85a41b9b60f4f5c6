/*
 * Compares the root view height on each layout pass with the previous one; the first pass, with
 * lastHeight 0, never counts. Example: 1800 then 1100 sets rootLayoutChanged true.
 */
package com.selravan.kids.activity;

import android.view.ViewTreeObserver;

/** 记录根布局高度变化(输入法弹出) **/
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SetWeightAndHeightActivity activity;
	private int lastHeight;

	GlobalLayoutListener(SetWeightAndHeightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		int h = activity.rootView.getHeight();
		activity.rootLayoutChanged = lastHeight != 0 && h != lastHeight;
		lastHeight = h;
	}
}
