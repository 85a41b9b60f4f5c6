/*
 * Cancel button of the clear-position dialog; it closes the dialog and the more menu and sends
 * nothing to the server.
 */
package com.dradalio.xiaoxin.found;

import android.content.DialogInterface;

/**
 * 取消清除位置: 关掉对话框和更多菜单。
 */
public class DeleteDialogNegativeListener implements DialogInterface.OnClickListener {

	private PeopleNearActivity activity;

	public DeleteDialogNegativeListener(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The more menu may never have been opened, hence the null check.
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
		}
	}
}
