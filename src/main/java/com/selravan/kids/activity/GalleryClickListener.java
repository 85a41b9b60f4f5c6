/*
 * Chooses between adding a device and selecting one; any index at or past the terminal count is
 * ignored, and the side menu is closed before the terminal is selected.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.chooseterminalgallery.ChooseTerminalGallery;

/**
 * 点已选中的头像：没有终端时去添加设备，否则在地图上选中它
 */
class GalleryClickListener implements ChooseTerminalGallery.OnGalleryClickListener {
	final MyMainActivity activity;

	GalleryClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGalleryClick(int index) {
		if (AppState.terminalInfos.isEmpty()) {
			activity.openAddDevice();
		} else if (index < AppState.terminals.size()) {
			activity.getResideMenu().closeMenu();
			activity.selectTerminal(index);
		}
	}
}
