/*
 * Receives callbacks from the push library and routes them into the app. A shown notification is
 * copied into an XGNotification, saved through NotificationService, announced by a broadcast on
 * the UPDATE_LISTVIEW action and followed by a message-tip check. A clicked notification, a
 * successful registration token and a pass-through message are handed to the SlideMenuMain
 * instance, and nothing further happens when that instance is null. Unregister, set-tag and
 * delete-tag results become status text that is logged, and for unregistration also shown as a
 * toast.
 */
package com.qq.xgdemo.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qq.xgdemo.common.NotificationService;
import com.qq.xgdemo.po.XGNotification;
import com.galverex.mytools.utils.MsgTipUtils;
import com.galverex.mytools.utils.ResourceUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.prinotro.www.act.SlideMenuMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";
    /**
     * One intent instance is built per receiver object and reused for every broadcast it sends.
     */
    private Intent intent = new Intent(
            "com.qq.xgdemo.activity.UPDATE_LISTVIEW");

    private void show(Context context, String text) {
    }

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
		Log.d("WatchDebug", "onNotifactionShowedResult");
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt
                .getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // The timestamp is the device's local time when the callback runs, not a time carried by
        // the push.
        notific.setUpdate_time((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
				.format(Calendar.getInstance().getTime()));
        // The save comes before the broadcast, so anything that reloads on that action can already
        // see the new entry.
        NotificationService.getInstance(context).save(notific);
        context.sendBroadcast(intent);

        // Joins two localized strings with the result's toString output.
        String msg = context.getString(ResourceUtil.getStringId(context, "str_you_hava_a_new_msg"))
				+ context.getString(ResourceUtil.getStringId(context, "str_display_notice"))
				+ notifiShowedRlt.toString();
        show(context, msg);
        //显示消息提示小红点
		MsgTipUtils.check_MsgTip(context);
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
		Log.d("WatchDebug", "onUnregisterResult");
        if (context == null) {
            return;
        }
        String text = "";
        // Zero means success; for any other code the number is appended to the localized failure
        // text.
        if (errorCode == 0) {
            text = context.getString(ResourceUtil.getStringId(context, "str_fregistration_success"));
        } else {
            text = context.getString(ResourceUtil.getStringId(context, "str_fregistration_fail")) + errorCode;
        }
        Log.d(LogTag, text);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
		Log.d("WatchDebug", "onSetTagResult");

        if (context == null) {
            return;
        }
        String text = "";
        // The text starts with a literal double quote before the tag name.
        if (errorCode == 0) {
            text = "\"" + tagName + context.getString(ResourceUtil.getStringId(context, "str_setting_succ"));

        } else {
            text = "\"" + tagName + context.getString(ResourceUtil.getStringId(context, "str_setting_fail_errcode")) + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		Log.d("WatchDebug", "onDeleteTagResult");
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + context.getString(ResourceUtil.getStringId(context, "str_delete_succ"));

        } else {
            text = "\"" + tagName + context.getString(ResourceUtil.getStringId(context, "str_delete_fail_errcode")) + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 通知点击回调。actionType=2为该消息被清除，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
		Log.d("WatchDebug", "onNotifactionClickedResult");

        if (context == null || message == null) {
            return;
        }
		Log.d("WatchDebug", "getActionType:" + message.getActionType());

        String text = "";
        // 0 means the notification was clicked and 2 that it was cleared; any other action type
        // does nothing.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            String title = message.getTitle();
            String content = message.getContent();
            // 获取自定义key-value
			String customContent = message.getCustomContent();

            // With no custom content, the click goes to the branch at the bottom, which behaves
            // like a non-"4" message type.
            if (customContent != null && customContent.length() != 0) {
                try {
                    JSONObject obj = new JSONObject(customContent);
                    // Defaults used when a key is absent or JSON null: type "0" and an empty time.
                    String message_type = "0";
					String time = "";
                    if (!obj.isNull("message_type")) {
                        message_type = obj.getString("message_type");
                        Log.d(LogTag, "get custom value  message_type:"
                                + message_type);
                    }
					if (!obj.isNull("time")) {
						time = obj.getString("time");
						Log.d(LogTag, "get custom value time:" + time);
					}
					Log.d("WatchDebug", "onNotifactionClickedResult message_type:" + message_type);
					// Example: custom content {"message_type":"4","time":"t"} opens the message
					// view and passes title, content and "t" to ReceiveBroadcastMsg; any other
					// type, including the default "0", asks the server for unread messages.
					if ("4".compareTo(message_type) == 0) {
						if (SlideMenuMain.getInstance() != null) {
							SlideMenuMain.getInstance().switchMessage();
							SlideMenuMain.getInstance().ReceiveBroadcastMsg(title, content, time);
						}
					} else {
						if (SlideMenuMain.getInstance() != null) {
							SlideMenuMain.getInstance().switchMessage();
							SlideMenuMain.getInstance().DoRequestUserUnreadMsg();
							Log.d("WatchDebug", "onNotifactionClickedResult 33333333");
						}
						// Returning here skips the trailing log line, which is reached only by
						// type "4" or after a JSON parse error.
						return;
					}

                } catch (JSONException e) {
                    // Malformed custom content is only printed; neither SlideMenuMain call is made
                    // in that case.
                    e.printStackTrace();
                }
				Log.d("WatchDebug", "onNotifactionClickedResult 1111111");
            } else {
				// Same handling as a non-"4" message type: open the message view and request
				// unread messages.
				Log.d("WatchDebug", "onNotifactionClickedResult 22222222");
				if (SlideMenuMain.getInstance() != null) {
					SlideMenuMain.getInstance().switchMessage();
					SlideMenuMain.getInstance().DoRequestUserUnreadMsg();
					Log.d("WatchDebug", "onNotifactionClickedResult 33333333");
				}
            }

        } else if (message.getActionType() == 2L) {
            // 通知被清除啦。。。。
            // APP自己处理通知被清除后的相关动作
            text = context.getString(ResourceUtil.getStringId(context, "str_notice_clear")) + message;

        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
		Log.d("WatchDebug", "onRegisterResult");
        if (context == null || message == null) {
            return;
        }

        // Only a zero error code forwards the device token; failures are ignored apart from the
        // log line above.
        if (errorCode == 0) {
            String token = message.getToken();
			if (SlideMenuMain.getInstance() != null) {
				SlideMenuMain.getInstance().DoRequestSetdevidentity(token);
			}

        }
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // context and message are dereferenced here without a null check, unlike the other
        // callbacks.
        String text = context.getString(ResourceUtil.getStringId(context, "str_receive_msg")) + message.toString();
		Log.d("WatchDebug", "onTextMessage" + message.toString());

        // 获取自定义key-value
		String customContent = message.getCustomContent();
        // The "key" value is only logged and does not affect what is passed on.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // APP自主处理消息的过程...
        Log.d(LogTag, text);
        show(context, text);
		String msg_content = message.getContent();
		if (SlideMenuMain.getInstance() != null) {
			// Appending "" turns a null content into the text "null" before it is parsed.
			SlideMenuMain.getInstance().paseXgPushMsg(msg_content + "");
		}

    }
}
