/*
 * Confirmation dialog for one LogItem of PushMessageFragment; confirming calls deleteLog, which
 * either posts a delete request for a follow request and leaves local state alone, or deletes the
 * stored row and drops the item from the fragment's list and adapter.
 */
package com.selravan.kids.extra.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.selravan.kids.activity.LogItem;
import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.DeleteAuthPhoneParams;

/**
 * 长按消息后的删除确认。关注申请要通知服务器(1045)，其他消息只删本地
 */
class MessageActionDialog extends AlertDialog {
	final PushMessageFragment fragment;
	final LogItem log;

	MessageActionDialog(PushMessageFragment fragment, Activity activity, LogItem log) {
		super(activity);
		this.fragment = fragment;
		this.log = log;
		setTitle("删除");
		setMessage(log.content);
		setButton(BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteLog();
			}
		});
		// The cast selects the listener overload of setButton; with a null listener the button
		// still dismisses the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	final void deleteLog() {
		SecurityActivity activity = (SecurityActivity) fragment.getActivity();
		if (log.type == 2) {
			// Kept on the fragment while the request is out; this branch returns before touching
			// the database or the list.
			fragment.pendingAuthPhone = log;
			activity.showWaitDialog();
			NetUtils.postRequest(fragment.refreshHandler, new DeleteAuthPhoneParams(
					AppState.userKey, AppState.userId, log.logId), activity);
			return;
		}
		Uri uri;
		switch (log.type) {
		case 1:
			uri = MyContentProvider.AUTHPASS_URI;
			break;
		case 3:
			uri = MyContentProvider.OWNERCHANGE_URI;
			break;
		case 4:
			uri = MyContentProvider.ISCHAGER_URI;
			break;
		case 5:
			uri = MyContentProvider.ISLOWBAT_URI;
			break;
		case 6:
			uri = MyContentProvider.PUSHFENCING_URI;
			break;
		// Every type not listed above maps to the SOS table.
		default:
			uri = MyContentProvider.SOSMSG_URI;
			break;
		}
		activity.delete(uri, log.id, log);
		// Removed before notifying, so the adapter's count matches the list it redraws.
		fragment.messages.remove(log);
		fragment.adapter.notifyDataSetChanged();
	}
}
