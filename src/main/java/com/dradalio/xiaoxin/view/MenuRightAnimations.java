/*
 * Static helpers that animate each child of a menu ViewGroup vertically. The in animation shows
 * and enables the children and slides them up into place with staggered starts. The out animation
 * disables them, slides them down and hides each one when its slide ends. getRotateAnimation
 * builds a rotation pivoted on the view's center for the toggle button.
 */
package com.dradalio.xiaoxin.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 右下角展开菜单的动画: 菜单项从按钮处滑出/收回, 按钮旋转。
 */
public class MenuRightAnimations {

	// 展开: 每个菜单项从下方滑入并显示
	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			// Child i starts (i + 1) heights below its place, so a 60 px item at index 2 starts
			// 180 px lower; before layout the height, and so the offset, is 0.
			Animation animation = new TranslateAnimation(0, 0, child.getHeight() * (i + 1), 0);
			animation.setDuration(durationMillis);
			// Start offsets of 0, 50, 100 ms and so on stagger the items.
			animation.setStartOffset(i * 50L);
			child.startAnimation(animation);
		}
	}

	// 收回: 每个菜单项滑回按钮处后隐藏
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			final View child = viewgroup.getChildAt(i);
			Animation animation = new TranslateAnimation(0, 0, 0, child.getHeight() * (i + 1));
			animation.setDuration(durationMillis);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					// Hiding waits for the end of the slide so the item stays visible while it
					// moves.
					child.setVisibility(View.GONE);
				}
			});
			child.startAnimation(animation);
			child.setClickable(false);
		}
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// fillAfter keeps the button at its final angle once the animation ends.
		rotate.setFillAfter(true);
		return rotate;
	}
}
