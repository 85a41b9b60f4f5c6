/*
 * Dialog button handler: when isOnline was true at creation, it shows the wait dialog and requests
 * the terminal list, whose reply MainHandler handles under 1004; offline, the click only closes
 * the dialog.
 */
package com.selravan.kids.activity;

import android.content.DialogInterface;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.TerminalListParams;

/**
 * 被踢出后确认：在线时重新加载终端列表
 */
class KickDialogListener implements DialogInterface.OnClickListener {
	final MyMainActivity activity;
	final boolean isOnline;

	KickDialogListener(MyMainActivity activity, boolean isOnline) {
		this.activity = activity;
		this.isOnline = isOnline;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (isOnline) {
			activity.waitDialog.show();
			NetUtils.postRequest(activity.getMainHandler(), new TerminalListParams(AppState.userKey,
					AppState.userId), activity);
		}
	}
}
