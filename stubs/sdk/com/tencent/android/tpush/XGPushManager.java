package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the XG push SDK's manager, with no push server. registerPush gives this install a
 * token (made once per process), answers the callback on the main thread and tells the app's push
 * receivers (XGPushBaseReceiver, by a FEEDBACK broadcast) the register result. addLocalNotification
 * tells them the notification was shown, with its title and content.
 */
public class XGPushManager {

	static String token;
	private static long nextMsgId = 1;

	public static void registerPush(final Context context, final XGIOperateCallback callback) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				Intent intent = feedback(app, XGPushBaseReceiver.TYPE_REGISTER);
				intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
				intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
				app.sendBroadcast(intent);
			}
		});
	}

	public static long addLocalNotification(Context context, XGLocalMessage msg) {
		final long msgId;
		synchronized (XGPushManager.class) {
			msgId = nextMsgId++;
		}
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Intent intent = feedback(app, XGPushBaseReceiver.TYPE_SHOWED);
		intent.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, msgId);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, msg.title);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, msg.content);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, msg.actionType);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ACTIVITY, msg.activity);
		app.sendBroadcast(intent);
		return msgId;
	}

	private static Intent feedback(Context context, String type) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		return intent;
	}
}
