/*
 * Confirmation dialog that builds the delete JSON through SafetyActivity, sends it synchronously
 * on a NetUtils worker thread, and posts the reply to the activity's handler as message 1 for the
 * main thread.
 */
package com.selravan.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.Params;

/**
 * 删除一个安全区域：发送 "deletefencingrelation" 命令，结果交给 SafetyHandler(1)
 */
class DeleteFencingDialog extends AlertDialog {
	final SafetyActivity activity;

	DeleteFencingDialog(final SafetyActivity activity, Context context, String fencingName,
			final String relationId) {
		super(context);
		this.activity = activity;
		setMessage("确定删除安全区域“" + fencingName + "”吗？");
		setButton(BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String json = activity.buildDeleteFencingJson(relationId);
				// A null JSON cancels silently, before the wait dialog is shown.
				if (json == null)
					return;
				activity.waitDialog.show();
				NetUtils.execute(new Runnable() {
					@Override
					public void run() {
						String reply = NetUtils.requestSync(activity, new Params() {
							@Override
							public int getType() {
								return 0;
							}

							@Override
							public String getParams() {
								return json;
							}
						});
						// obtainMessage hands the reply to the handler's thread; a null reply is
						// passed on unchanged.
						activity.handler.obtainMessage(1, reply).sendToTarget();
					}
				});
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
