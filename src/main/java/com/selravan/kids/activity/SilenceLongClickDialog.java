/*
 * Confirmation dialog for deleting one silence period. The positive button shows the activity's
 * wait dialog and posts a delete for the given id to the shared query callback. The negative
 * button has no listener, so it only closes the dialog.
 */
package com.selravan.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.DeleteSilenceParams;

/**
 * 删除一个静默时段(1033)
 */
class SilenceLongClickDialog extends AlertDialog {
	SilenceLongClickDialog(final SilenceActivity activity, Context context, final String silenceId) {
		super(context);
		setMessage("确定删除该静默时段吗？");
		setButton(BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.waitDialog.show();
				NetUtils.postRequest(activity.querySilenceCallback, new DeleteSilenceParams(AppState.userKey,
						activity.terminalId, silenceId), activity);
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
