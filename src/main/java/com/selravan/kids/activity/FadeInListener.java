/*
 * Animator listener for the nineoldandroids backport that makes its view visible as a fade-in
 * starts, so the view is on screen while its alpha rises.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/** 淡入开始时显示控件 **/
class FadeInListener extends AnimatorListenerAdapter {
	final SetWeightAndHeightActivity activity;
	final View view;

	FadeInListener(SetWeightAndHeightActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		view.setVisibility(View.VISIBLE);
	}
}
