/*
 * Keeps the message service alive in two ways. startService asks the system to start the service
 * Intent held by the application object. startReceiver schedules a repeating broadcast so that
 * PushAlarmReceiver can call startService again.
 */
package com.dradalio.xiaoxin.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.fragment.PushAlarmReceiver;

/**
 * 保持消息服务运行: startReceiver 定时唤起 PushAlarmReceiver, 它再调用 startService。
 */
public class CommonStaticUtil {

	// 唤起间隔
	private static final long INTERVAL = 5 * 60 * 1000;

	/** 启动消息服务(已在运行时不重复启动) */
	public static void startService(Context context) {
		context.startService(EXXApplication.getInstance().getMsgService());
	}

	/** 定时广播给 PushAlarmReceiver, 由它重新启动消息服务 */
	public static void startReceiver(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, PushAlarmReceiver.class);
		// Request code 0 and FLAG_UPDATE_CURRENT give an equal PendingIntent on every call, so
		// calling startReceiver again replaces the alarm rather than adding a second one;
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// ELAPSED_REALTIME does not wake a sleeping device, so the broadcast waits until it is
		// awake; the first one comes one INTERVAL (5 minutes) after this call.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, pi);
	}
}
