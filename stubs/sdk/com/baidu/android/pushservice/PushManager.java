package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the Baidu push SDK's PushManager: a plain stand-in with no push connection and no
 * network. startWork answers the way a push service answers a bind: it broadcasts the bind result
 * (action RECEIVE, errorCode 0, userId and channelId) to the calling app's package. The ids are
 * made from the api key and the device, so the same app on the same device always gets the same
 * ids. No push message is ever delivered.
 */
public class PushManager {

	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = apiKey + "/" + device + "/" + context.getPackageName();
		UUID user = UUID.nameUUIDFromBytes(("user/" + seed).getBytes());
		UUID channel = UUID.nameUUIDFromBytes(("channel/" + seed).getBytes());
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("errorCode", 0);
		intent.putExtra("userId", Long.toString(user.getMostSignificantBits() >>> 1));
		intent.putExtra("channelId", Long.toString(channel.getMostSignificantBits() >>> 1));
		context.sendBroadcast(intent);
	}
}
