/*
 * Closes the given popup window when the add menu's collapse button is tapped.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 添加菜单的收起按钮: 关闭菜单窗口。
 */
public class MenuDismissListener implements View.OnClickListener {

	private ClassInfoActivity activity;
	/**
	 * The window to close, supplied by the screen that built the menu.
	 */
	private PopupWindow window;

	public MenuDismissListener(ClassInfoActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onClick(View v) {
		window.dismiss();
	}
}
