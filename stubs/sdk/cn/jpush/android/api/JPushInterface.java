/*
 * Imitates JPush with no push connection: stopPush and resumePush do nothing, unlike JPush, which
 * stops or resumes its service.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK: the broadcast actions and extras that the app's push receiver
 * reads, and plain calls with no push connection. setTags answers its callback with code 0 on the
 * main thread; clearNotificationById cancels the notification with that id.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void clearNotificationById(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(notificationId);
		}
	}

	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 0 with no server call, unlike JPush, which can report failure.
				callback.gotResult(0, null, tags);
			}
		});
	}
}
