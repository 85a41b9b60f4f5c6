/*
 * Yes/no dialog whose positive button passes the visible tab's list to
 * SecurityActivity.deleteItems: tab 1 picks terminalItems, any other tab userItems. The negative
 * button has no listener, so it only closes the dialog.
 */
package com.selravan.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 清空当前页的全部消息
 */
class DeleteConfirmDialog extends AlertDialog {
	final SecurityActivity activity;

	DeleteConfirmDialog(final SecurityActivity activity, Context context) {
		super(context);
		this.activity = activity;
		setMessage("确定清空全部消息吗？");
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.deleteItems(activity.currentTab == 1 ? activity.terminalItems : activity.userItems);
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
