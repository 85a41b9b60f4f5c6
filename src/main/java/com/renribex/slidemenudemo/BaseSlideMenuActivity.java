/*
 * Sets a bare SlideMenu as the window content in onCreate, then places inflated layouts into it by
 * their root view's tag. mSlideMenu exists only after onCreate, so setSlideRole must be called
 * afterwards.
 */
package com.renribex.slidemenudemo;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renribex.slidemenu.SlideMenu;

/**
 * 以 SlideMenu 为整个界面的 Activity。子类在 onContentChanged 里用 setSlideRole 把布局放进菜单:
 * 布局根控件的 android:tag 为 "content"、"primary_menu" 或 "secondary_menu", 决定它的位置。
 */
public class BaseSlideMenuActivity extends FragmentActivity {

	public static final String ROLE_PRIMARY_MENU = "primary_menu";
	public static final String ROLE_SECONDARY_MENU = "secondary_menu";

	private SlideMenu mSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideMenu = new SlideMenu(this);
		setContentView(mSlideMenu);
	}

	public void setSlideRole(int layoutResId) {
		// Inflated with the SlideMenu as parent for layout params but not attached; the matching
		// SlideMenu setter adds it.
		View view = getLayoutInflater().inflate(layoutResId, mSlideMenu, false);
		Object role = view.getTag();
		if (ROLE_PRIMARY_MENU.equals(role)) {
			mSlideMenu.setPrimaryMenu(view);
		} else if (ROLE_SECONDARY_MENU.equals(role)) {
			mSlideMenu.setSecondaryMenu(view);
		} else {
			mSlideMenu.setContent(view);
		}
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}
}
