/*
 * A clickable row of the side menu with two effects: a fading ring on click and a scale-up when
 * the menu opens.
 */
package com.selravan.kids.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * 侧边菜单的一项。点击时闪一下光圈再打开对应界面
 */
public class MenuItem extends LinearLayout {
	public MenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initLayout() {
		setClickable(true);
	}

	public void startOnClickAnimation(View ring, Intent intent) {
		ViewHelper.setAlpha(ring, 1);
		// The activity starts at once, not after the 300 ms fade; getContext must be an Activity
		// or the cast throws.
		ring.animate().alpha(0).setDuration(300).start();
		((Activity) getContext()).startActivity(intent);
	}

	public void startMenuOpenAnimation(int delay) {
		setScaleX(0.6f);
		setScaleY(0.6f);
		animate().scaleX(1).scaleY(1).setStartDelay(delay).setDuration(300).start();
	}
}
