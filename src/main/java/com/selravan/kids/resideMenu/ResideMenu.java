/*
 * A two-layer frame: the menu underneath and a holder that takes over an activity's content on
 * top. openMenu and closeMenu scale and shift the holder to reveal or cover the menu, guarded by
 * the opened flag, and while the menu is open, touches go to the menu.
 */
package com.selravan.kids.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selravan.kids.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单：菜单在下层，界面内容在上层；打开时内容缩小并右移露出菜单，点内容处收起
 */
public class ResideMenu extends FrameLayout {
	private final View menuView;
	private final FrameLayout contentHolder;
	private MenuStateListener menuListener;
	private final List<View> ignoredViews = new ArrayList<View>();
	private float scaleValue = 0.5f;
	private boolean opened;

	public ResideMenu(Context context) {
		super(context);
		// Inflated without attaching, then added first, so the content holder added second draws
		// above it.
		menuView = LayoutInflater.from(context).inflate(R.layout.selravan_residemenu, this, false);
		addView(menuView);
		contentHolder = new FrameLayout(context);
		addView(contentHolder);
		menuView.setVisibility(View.INVISIBLE);
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		// The content view must leave its old parent before it can be added to the holder, or
		// addView throws.
		decor.removeViewAt(0);
		contentHolder.addView(content);
		decor.addView(this, 0);
	}

	public void setMenuListener(MenuStateListener listener) {
		this.menuListener = listener;
	}

	public void setSwipeDirectionDisable(int direction) {
	}

	public void setScaleValue(float scale) {
		this.scaleValue = scale;
	}

	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void openMenu(int direction) {
		// The early return keeps the listener from a second call.
		if (opened)
			return;
		opened = true;
		menuView.setVisibility(View.VISIBLE);
		// Pivot 0 shrinks the content towards its left edge; e.g. width 1000 and scale 0.5 give
		// 500 px of content shifted to start at x 600, and releases beyond 600 close the menu.
		contentHolder.setPivotX(0);
		contentHolder.setScaleX(scaleValue);
		contentHolder.setScaleY(scaleValue);
		contentHolder.setTranslationX(getWidth() * 0.6f);
		if (menuListener != null)
			menuListener.openMenu();
	}

	public void closeMenu() {
		if (!opened)
			return;
		opened = false;
		contentHolder.setScaleX(1);
		contentHolder.setScaleY(1);
		contentHolder.setTranslationX(0);
		menuView.setVisibility(View.INVISIBLE);
		if (menuListener != null)
			menuListener.closeMenu();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 菜单打开时点到内容处就收起菜单
		if (opened && ev.getAction() == MotionEvent.ACTION_UP
				&& ev.getX() > contentHolder.getTranslationX()) {
			closeMenu();
			return true;
		}
		if (opened)
			return menuView.dispatchTouchEvent(ev);
		return contentHolder.dispatchTouchEvent(ev);
	}
}
