/*
 * Hides a view when its animation ends.
 */
package com.selravan.kids.extra;

import android.view.View;
import android.view.animation.Animation;

/**
 * 隐藏动画结束后把控件设为不可见
 */
class ViewAnimationListener implements Animation.AnimationListener {
	final View view;

	ViewAnimationListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Detaching the finished animation first stops any fill-after transform from still
		// applying, and INVISIBLE keeps the view's layout space, unlike GONE.
		view.clearAnimation();
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
