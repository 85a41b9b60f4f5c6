/*
 * Shows the result of a friend request on NearDetailActivity's main thread. what 1 reports success
 * and closes the page, and any other value reports failure and leaves the page open.
 */
package com.dradalio.xiaoxin.found;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * NearDetailActivity 的界面消息(在主线程处理, 可在任何线程建立): what 1 为好友请求已发出, 0 为发送失败。
 */
public class UiHandler extends Handler {

	private NearDetailActivity activity;

	public UiHandler(NearDetailActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The progress dialog is dismissed for every message, whatever its what value.
		DialogUtil.dismissProgressDialog();
		if (msg.what == 1) {
			DialogUtil.showMessage(activity, "好友请求已发送，等待对方验证");
			activity.finish();
		} else {
			DialogUtil.showMessage(activity, "好友请求发送失败，请重试");
		}
	}
}
