/*
 * Backport animator listener that hides its view once a fade-out ends; INVISIBLE keeps the view's
 * space in the layout, unlike GONE.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/** 淡出结束后隐藏控件 **/
class FadeOutListener extends AnimatorListenerAdapter {
	final SetWeightAndHeightActivity activity;
	final View view;

	FadeOutListener(SetWeightAndHeightActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		view.setVisibility(View.INVISIBLE);
	}
}
