package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the XG push SDK's receiver base: a BroadcastReceiver (declared in the manifest for
 * ACTION_PUSH_MESSAGE and ACTION_FEEDBACK) that turns the push broadcasts into the callbacks below.
 * ACTION_PUSH_MESSAGE carries a pass-through message (EXTRA_TITLE, EXTRA_CONTENT,
 * EXTRA_CUSTOM_CONTENT); ACTION_FEEDBACK carries, by EXTRA_TYPE, a register result, a shown or a
 * clicked notification, as sent by XGPushManager.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "xg.type";
	public static final String EXTRA_ERROR_CODE = "xg.errorCode";
	public static final String EXTRA_TOKEN = "xg.token";
	public static final String EXTRA_MSG_ID = "xg.msgId";
	public static final String EXTRA_TITLE = "xg.title";
	public static final String EXTRA_CONTENT = "xg.content";
	public static final String EXTRA_CUSTOM_CONTENT = "xg.customContent";
	public static final String EXTRA_ACTION_TYPE = "xg.actionType";
	public static final String EXTRA_ACTIVITY = "xg.activity";

	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_SHOWED = "showed";
	public static final String TYPE_CLICKED = "clicked";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
		} else if (ACTION_FEEDBACK.equals(action)) {
			String type = intent.getStringExtra(EXTRA_TYPE);
			if (TYPE_REGISTER.equals(type)) {
				onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
						new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			} else if (TYPE_SHOWED.equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(
						intent.getLongExtra(EXTRA_MSG_ID, 0), intent.getStringExtra(EXTRA_TITLE),
						intent.getStringExtra(EXTRA_CONTENT), intent.getIntExtra(EXTRA_ACTION_TYPE, 0),
						intent.getStringExtra(EXTRA_ACTIVITY)));
			} else if (TYPE_CLICKED.equals(type)) {
				// XGPushManager sends no clicked feedback, so unlike the SDK this branch gets no
				// notification clicks.
				onNotifactionClickedResult(context, new XGPushClickedResult(
						intent.getLongExtra(EXTRA_ACTION_TYPE, 0), intent.getStringExtra(EXTRA_TITLE),
						intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	/**
	 * Not called by onReceive here, unlike the SDK, which reports unregister results through it.
	 */
	public abstract void onUnregisterResult(Context context, int errorCode);

	/**
	 * Tag results never reach this or onDeleteTagResult here; the SDK calls both after tag
	 * operations.
	 */
	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
