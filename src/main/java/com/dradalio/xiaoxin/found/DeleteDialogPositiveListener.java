/*
 * Sends the delete with the user's access token and id as headers, then closes the dialog, the
 * more menu and the whole screen. It does not wait for the reply.
 */
package com.dradalio.xiaoxin.found;

import android.content.DialogInterface;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 确认清除位置: 从服务器删掉自己的位置(DELETE api/v2/users/{uid}/positions), 别人就搜不到自己了; 然后关闭附近的人。
 */
public class DeleteDialogPositiveListener implements DialogInterface.OnClickListener {

	private PeopleNearActivity activity;

	public DeleteDialogPositiveListener(PeopleNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The token and uid come from UserPrefs, but the path uses activity.userId, so the two ids
		// must belong to the same user.
		HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(activity).getAccessToken());
		HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(activity).getUserId());
		// The response handler overrides nothing, so the outcome of the delete is ignored and no
		// error is shown.
		HttpClientHolder.getInstance().getClient().delete(activity,
				Global.UrlApi + "api/v2/users/" + activity.userId + "/positions", new AsyncHttpResponseHandler());
		dialog.dismiss();
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
		}
		// The call is asynchronous, so the screen closes before any reply arrives.
		activity.finish();
	}
}
