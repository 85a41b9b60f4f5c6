/*
 * Each handled broadcast starts MainService once with an int extra named type; the service is
 * started by Intent, not bound.
 */
package com.selravan.kids.extra.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 百度推送的广播：绑定成功后把 userId/channelId 交给 MainService(1040)，
 * 收到推送消息时让 MainService 去取未读消息(1044)
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, MainService.class);
		if (ACTION_BIND.equals(intent.getAction())) {
			// A missing errorCode reads as 0, so a bind broadcast without one counts as success;
			// any other code drops it without starting the service.
			if (intent.getIntExtra("errorCode", 0) != 0)
				return;
			service.putExtra("type", 1040);
			service.putExtra("userId", intent.getStringExtra("userId"));
			service.putExtra("channelId", intent.getStringExtra("channelId"));
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			service.putExtra("type", 1044);
		} else {
			return;
		}
		context.startService(service);
	}
}
