/*
 * Copies the side menu's open or closed state into menuOpened.
 */
package com.selravan.kids.activity;

import com.selravan.kids.resideMenu.MenuStateListener;

class ResideMenuStateListener implements MenuStateListener {
	final MyMainActivity activity;

	ResideMenuStateListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void openMenu() {
		// Set before the call, so maybePlayGalleryAnimation already sees the menu as open.
		activity.menuOpened = true;
		activity.maybePlayGalleryAnimation();
	}

	@Override
	public void closeMenu() {
		activity.menuOpened = false;
	}
}
