/*
 * Handles JPush broadcasts. It reports registration IDs to the push API, dismisses each delivered
 * push notification, and re-handles it in-app when auto-login is on. Opened notifications route to
 * IndexActivity. showNewInfo reads the "from", "type", "id" and "data" fields of the extras JSON.
 * For most sources it stores a HisMsg row, updates the shared Global.hismsg cache, bumps unread
 * counters through addIcon, may raise its own notification, and broadcasts a refresh intent.
 * Source "7" instead toggles a class's blocked flag and joins or leaves that class's multi-user
 * chat room. The uid field is set at the start of onReceive, and the helpers read it afterwards.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.NewsManager;
import com.dradalio.xiaoxin.manager.WeiLanManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Tag used for every Log call in this receiver.
     */
    private static final String TAG = "JPush";

    /**
     * Last registration ID received; only the registration branch writes it.
     */
    private String regId = "";
    /**
     * Current user ID, reloaded from preferences on every broadcast before dispatch; showNewInfo
     * and exitGroupChat read it as the owner of stored rows.
     */
    private String uid = "";

    /**
     * Dispatches on the intent action, and any exception from any branch is caught and printed. A
     * null extras bundle therefore ends the call inside printBundle instead of crashing the
     * receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Loaded before any branch runs because the helper methods read the field rather than
            // take it as a parameter.
            uid = UserPreference.getInstance(context).getUid();
            System.out.println("收到推送了吗？");

            // printBundle is evaluated twice per broadcast, once for standard output and once for
            // the log.
            System.out.println("[MyReceiver] onReceive --------------" + intent.getAction()
                    + ", extras: " + printBundle(context, bundle));

            Log.d(TAG, "[MyReceiver] onReceive - "
                    + intent.getAction() + ", extras: " + printBundle(context, bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // The ID is sent to the server right away on a background thread through
                // toRegisterId.
                regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                // 保存极光推送到的ID
                toRegisterId(context, regId);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
                        + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt yields 0 when the key is absent, so the clear call below then targets ID
                // 0.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                // The JPush notification is cleared before the auto-login check, so it is removed
                // even when nothing replaces it. When the user is logged in, showNotification
                // posts the app's own notification in its place.
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                // 清楚通知
                JPushInterface.clearNotificationById(context, notifactionId);
                // 收到信息一共那么几种，每一种有每一种的处理办法
                if (UserPreference.getInstance(context).getAutoLogin() == 1) {
                    // Only reached when the stored auto-login flag equals 1; otherwise the push is
                    // dropped after being cleared.
                    showNewInfo(context, bundle);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // Runs on the tap of a JPush notification that was not cleared, forwarding its
                // extras to IndexActivity.
                openNotification(context, bundle);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
                        + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra(
                        JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction()
                        + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Swallows every failure so the broadcast always completes.
            e.printStackTrace();
        }
    }

    /**
     * Uses the alert text as message content and the extras JSON for routing. The defaults "0" and
     * "" survive only if JSON parsing throws before a field is read; unmatched "from" values do
     * nothing.
     */
    private void showNewInfo(Context context, Bundle bundle) {
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

        System.out.println("content===" + content);
        System.out.println("extras===" + extras);

        String from = "0";
        String type = "0";
        String id = "";
        String userId = "";
        String daJsonObject = "";

        try {
            // 解析
            JSONObject jsonobject = new JSONObject(extras);
            // optString yields "" for missing keys. If "data" is missing, getString throws after
            // from, type and id are set, so routing still happens with daJsonObject left as "".
            from = jsonobject.optString("from");
            type = jsonobject.optString("type");
            id = jsonobject.optString("id");
            daJsonObject = jsonobject.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pattern for the fixed-source branches: build a HisMsg with constant fromId and chatType,
        // insert it, and update the cache only when it already holds entries. A null or empty map
        // is left alone. Then count it under fromId and broadcast the refresh action.
        if ("1".equals(from)) {//防拐防丢
            HisMsg hismsg = new HisMsg();
            hismsg.fromId = "3";
            hismsg.isDel = "1";
            hismsg.mid = uid;
            hismsg.msgImg = "";
            hismsg.msgText = content;
            hismsg.msgTime = Utils.getCurrentTime();
            hismsg.msgTitle = "防拐防丢";
            hismsg.chatType = "4";
            hismsg.newNums = "0";
            HisMsgManager.getInstance(context).insertHisMsg(hismsg);
            if (Global.hismsg != null && Global.hismsg.size() != 0) {
                Global.hismsg.put(hismsg.fromId, hismsg);
            }
            addIcon(hismsg.fromId);
            // The function key passed here equals this branch's fromId. A notification is shown
            // only when that function's value2 is "1".
            String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "3").value2;
            if (value2.equals("1")) {
                showNotification(context, "防拐防丢", content, 100);
            }

            // The empty "msg" extra only signals listeners to reload; no payload is carried.
            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);
        } else if ("3".equals(from)) {//考勤
            HisMsg hismsg = new HisMsg();
            hismsg.fromId = "4";
            hismsg.isDel = "1";
            hismsg.mid = uid;
            hismsg.msgImg = "";
            hismsg.msgText = content;
            hismsg.msgTime = Utils.getCurrentTime();
            hismsg.msgTitle = "考勤";
            hismsg.chatType = "5";
            hismsg.newNums = "0";
            HisMsgManager.getInstance(context).insertHisMsg(hismsg);
            if (Global.hismsg != null && Global.hismsg.size() != 0) {
                Global.hismsg.put(hismsg.fromId, hismsg);
            }
            addIcon(hismsg.fromId);

            showNotification(context, "考勤", content, 101);

            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);
        } else if ("8".equals(from)) {//家庭作业
            // Source "8" acts only for type "1". It looks up classes matching the pushed id and
            // adds a record for each entry whose role is not "教师".
            String role = "";
            if ("1".equals(type)) {
                // With two qualifying class entries, two rows are inserted and the counter for key
                // "2" rises by 2. Both notifications use ID 102, so the second replaces the first.
                ArrayList<Clazz> mClazz = ClazzListManager.getInstance(context).getOneClazzs(uid, id);
                if (mClazz != null && mClazz.size() != 0) {
                    for (int i = 0; i < mClazz.size(); i++) {
                        role = mClazz.get(i).role;
                        if (!role.equals("教师")) {
                            HisMsg hismsg = new HisMsg();
                            hismsg.fromId = "2";
                            hismsg.isDel = "0";
                            hismsg.mid = uid;
                            hismsg.msgImg = "";
                            hismsg.msgText = content;
                            hismsg.msgTime = Utils.getCurrentTime();
                            hismsg.msgTitle = "家庭作业";
                            hismsg.chatType = "8";
                            hismsg.newNums = "0";
                            HisMsgManager.getInstance(context).insertHisMsg(hismsg);
                            if (Global.hismsg != null && Global.hismsg.size() != 0) {
                                Global.hismsg.put(hismsg.fromId, hismsg);
                            }
                            addIcon(hismsg.fromId);
                            String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "2").value2;
                            if (value2.equals("1")) {
                                showNotification(context, "家庭作业", content, 102);
                            }

                            Intent intent_msg = new Intent("com.csbjstx.service.msg");
                            intent_msg.putExtra("msg", "");
                            context.sendBroadcast(intent_msg);
                        }
                    }
                }
            }
        } else if ("9".equals(from)) {
            // When "data" was absent, daJsonObject is "" and the constructor throws JSONException.
            // userId then stays "", so it never equals uid and the notification path stays open.
            try {
                JSONObject jsonobject = new JSONObject(daJsonObject);
                userId = jsonobject.optString("userId");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if ("1".equals(type)) {
                ArrayList<Clazz> mClazz = ClazzListManager.getInstance(context).getOneClazzs(uid, id);
                // Without a matching local class the push is ignored entirely: nothing is stored,
                // counted or broadcast.
                if (mClazz == null || mClazz.size() == 0) {
                    return;
                }
                HisMsg hismsg = new HisMsg();
                hismsg.fromId = "10";
                hismsg.isDel = "0";
                hismsg.mid = uid;
                hismsg.msgImg = "";
                hismsg.msgText = content;
                hismsg.msgTime = Utils.getCurrentTime();
                hismsg.msgTitle = "班级通知";
                hismsg.chatType = "9";
                hismsg.newNums = "0";
                HisMsgManager.getInstance(context).insertHisMsg(hismsg);
                if (Global.hismsg != null && Global.hismsg.size() != 0) {
                    Global.hismsg.put(hismsg.fromId, hismsg);
                }
                addIcon(hismsg.fromId);
                // The row and counter are always updated, but no notification is shown when the
                // sender is the current user.
                if (!userId.equals(uid)) {
                    String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "10").value2;
                    if (value2.equals("1")) {
                        showNotification(context, "班级通知", content, 103);
                    }
                }
                Intent intent_msg = new Intent("com.csbjstx.service.msg");
                intent_msg.putExtra("msg", "");
                context.sendBroadcast(intent_msg);
            }
        } else if ("10".equals(from)) {//班级动态
            // Source "10" updates an existing row keyed by the pushed id instead of inserting one.
            // The cache entry is replaced with the re-read row, which may be whatever getOneHisMsg
            // returns for a missing row.
            try {
                JSONObject jsonobject = new JSONObject(daJsonObject);
                userId = jsonobject.optString("userId");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if ("1".equals(type)) {
                HisMsgManager.getInstance(context).updateMsgDt(uid, id, content,
                        Utils.getCurrentTime());
                HisMsg hismsg = HisMsgManager.getInstance(context).getOneHisMsg(uid, id);
                if (Global.hismsg != null && Global.hismsg.size() != 0) {
                    Global.hismsg.put(id, hismsg);
                }
                // Counting, notifying and broadcasting all happen only for pushes from someone
                // else. No function setting is checked here.
                if (!userId.equals(uid)) {
                    addIcon(id);

                    showNotification(context, "班级动态", content, 104);

                    Intent intent_msg = new Intent("com.csbjstx.service.msg");
                    intent_msg.putExtra("msg", "");
                    context.sendBroadcast(intent_msg);
                }
            }
        } else if ("4".equals(from)) { //校信广告
            // Source "4" only broadcasts a separate action; nothing is stored or counted.
            Intent intent_msg = new Intent("com.csbjstx.service.xxad");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);
        } else if ("7".equals(from)) { //用来接收服务器端返回的是否屏蔽某个班级信息
            // Type "1" marks the class unblocked locally and rejoins its chat room. Any other
            // type, including an empty one, blocks it and leaves the room.
            if ("1".equals(type)) { //1，表示false ,表示服务器没有屏蔽，而本地屏蔽的，从新设置为false，并且从新加入到多人聊天中
                ClazzListManager.getInstance(context).updateClassBlocked(id, "1", "false", UserPreference.getInstance(context).getUid());
                // This cache is refreshed whenever it exists, even when empty, unlike the
                // non-empty check used for Global.hismsg.
                if (Global.cHashMap != null) {
                    Clazz clazz = ClazzListManager.getInstance(context).getOneClazz(UserPreference.getInstance(context).getUid(), id);
                    Global.cHashMap.put(id, clazz);
                }
                joinGroupChat(context, id);
            } else { // 服务器端屏蔽了这个班级，我们本地也要标记
                // Same update as above with the flag set to "true", followed by leaving the room.
                ClazzListManager.getInstance(context).updateClassBlocked(id, "1", "true", UserPreference.getInstance(context).getUid());
                if (Global.cHashMap != null) {
                    Clazz clazz = ClazzListManager.getInstance(context).getOneClazz(UserPreference.getInstance(context).getUid(), id);
                    Global.cHashMap.put(id, clazz);
                }
                exitGroupChat(context, id);
            }
        } else if ("5".equals(from)) {
            // Type "0" deletes the stored item with this id under category "2", type "1" stores a
            // new record, and other types are ignored.
            if ("0".equals(type)) {//表示需要删除历史资讯数据
                NewsManager.getInstance(context).deleteIdXXNews(id, UserPreference.getInstance(context).getUid(), "2");
            } else if ("1".equals(type)) {
                HisMsg hismsg = new HisMsg();
                hismsg.fromId = "1";
                hismsg.isDel = "1";
                hismsg.mid = uid;
                hismsg.msgImg = "";
                hismsg.msgText = content;
                hismsg.msgTime = Utils.getCurrentTime();
                hismsg.msgTitle = "校信资讯";
                hismsg.chatType = "7";
                hismsg.newNums = "0";
                HisMsgManager.getInstance(context).insertHisMsg(hismsg);
                if (Global.hismsg != null && Global.hismsg.size() != 0) {
                    Global.hismsg.put(hismsg.fromId, hismsg);
                }
                addIcon(hismsg.fromId);
                String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "1").value2;
                if (value2.equals("1")) {
                    showNotification(context, "校信资讯", content, 105);
                }

                Intent intent_msg = new Intent("com.csbjstx.service.msg");
                intent_msg.putExtra("msg", "");
                context.sendBroadcast(intent_msg);
            }
        } else if ("6".equals(from)) {//学校通知
            // Same two-way split as source "5", deleting under category "3" instead.
            if ("0".equals(type)) {//表示需要删除历史学校通知数据
                NewsManager.getInstance(context).deleteIdXXNews(id, UserPreference.getInstance(context).getUid(), "3");
            } else if ("1".equals(type)) {
                HisMsg hismsg = new HisMsg();
                hismsg.fromId = "9";
                hismsg.isDel = "1";
                hismsg.mid = uid;
                hismsg.msgImg = "";
                hismsg.msgText = content;
                hismsg.msgTime = Utils.getCurrentTime();
                hismsg.msgTitle = "学校通知";
                hismsg.chatType = "6";
                hismsg.newNums = "0";
                HisMsgManager.getInstance(context).insertHisMsg(hismsg);
                if (Global.hismsg != null && Global.hismsg.size() != 0) {
                    Global.hismsg.put(hismsg.fromId, hismsg);
                }
                addIcon(hismsg.fromId);
                String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "9").value2;
                if (value2.equals("1")) {
                    showNotification(context, "学校通知", content, 106);
                }

                Intent intent_msg = new Intent("com.csbjstx.service.msg");
                intent_msg.putExtra("msg", "");
                context.sendBroadcast(intent_msg);
            }
        } else if ("13".equals(from)) { //13为系统通知 , type可不用管
            // Source "13" ignores type and always stores, counts and broadcasts.
            HisMsg hisMsg = new HisMsg();
            hisMsg.fromId = "7";
            hisMsg.isDel = "1";
            hisMsg.mid = uid;
            hisMsg.msgImg = "";
            hisMsg.msgText = content;
            hisMsg.msgTime = Utils.getCurrentTime();
            hisMsg.msgTitle = "系统通知";
            hisMsg.chatType = "3";
            hisMsg.newNums = "0";
            HisMsgManager.getInstance(context).insertHisMsg(hisMsg);
            if (Global.hismsg != null && Global.hismsg.size() != 0) {
                Global.hismsg.put(hisMsg.fromId, hisMsg);
            }
            addIcon(hisMsg.fromId);
            String value2 = FunctionListManager.getInstance(context).getOneFunction(uid, "7").value2;
            if (value2.equals("1")) {
                showNotification(context, "系统通知", content, 107);
            }

            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);
        } else if ("11".equals(from)) {// 11 为圈子回复
            // The whole branch sits inside the try, so invalid or missing "data" skips storing,
            // counting and notifying alike.
            try {
                JSONObject jsonobject = new JSONObject(daJsonObject);
                String img = jsonobject.optString("img");
                String topicID = jsonobject.optString("topicID");
                String topicName = jsonobject.optString("topicName");

                HisMsg hisMsg = new HisMsg();
                // The key comes from the pushed topicID, so each topic gets its own row, cache
                // entry and unread counter. A missing topicID yields "" as the key.
                hisMsg.fromId = topicID;
                hisMsg.isDel = "1";
                hisMsg.mid = uid;
                hisMsg.msgImg = img;
                hisMsg.msgText = content;
                hisMsg.msgTime = Utils.getCurrentTime();
                hisMsg.msgTitle = topicName;
                hisMsg.chatType = "104";
                hisMsg.newNums = "0";
                HisMsgManager.getInstance(context).insertHisMsg(hisMsg);
                if (Global.hismsg != null && Global.hismsg.size() != 0) {
                    Global.hismsg.put(hisMsg.fromId, hisMsg);
                }
                addIcon(hisMsg.fromId);
                showNotification(context, "圈子回复", content, 109);

                Intent intent_msg = new Intent("com.csbjstx.service.msg");
                intent_msg.putExtra("msg", "");
                context.sendBroadcast(intent_msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("12".equals(from)) { // 积分商城礼物
            // Fixed key "105" for both fromId and chatType; the notification is always shown.
            HisMsg hisMsg = new HisMsg();
            hisMsg.fromId = "105";
            hisMsg.isDel = "1";
            hisMsg.mid = uid;
            hisMsg.msgImg = "";
            hisMsg.msgText = content;
            hisMsg.msgTime = Utils.getCurrentTime();
            hisMsg.msgTitle = "积分商城礼物";
            hisMsg.chatType = "105";
            hisMsg.newNums = "0";
            HisMsgManager.getInstance(context).insertHisMsg(hisMsg);
            if (Global.hismsg != null && Global.hismsg.size() != 0) {
                Global.hismsg.put(hisMsg.fromId, hisMsg);
            }
            addIcon(hisMsg.fromId);
            showNotification(context, "积分商城礼物", content, 110);

            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);
        } else if ("18".equals(from)) {// 本地显示定位信息
            // The red-dot flag is stored before parsing, so it is set even when "data" cannot be
            // read.
            UserPreference.getInstance(context).storeRed(1);

            String studentID = "";
            String areaID = "";

            try {
                JSONObject jsonobject = new JSONObject(daJsonObject);
                studentID = jsonobject.optString("studentID");
                areaID = jsonobject.optString("areaID");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With unreadable "data", studentID and areaID are stored as "".
            WeiLanManager.getInstance(context).insertWeiLan(content, uid, studentID, areaID);
            // Counted under the fixed key "106", without a HisMsg row.
            addIcon("106");

            showNotification(context, "手机智能定位TA", content, 118);

            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            intent_msg.putExtra("msg", "");
            context.sendBroadcast(intent_msg);

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Context context, Bundle bundle) {
        // Builds a log string of every extra, one "key:..., value:..." line per key.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID and connection flag are read with their typed getters; every
            // other key goes through getString, which gives null for non-string values.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Builds the URL from the push API base, the user ID and the registration ID. It sends it
     * through JsonUtil.jsonDataGet with the user's ID and token, and the response is ignored.
     */
    public static void toRegisterId(final Context context, String id) {
        try {
            final String url = Global.PushApi + "api/v2/jpush/" + UserPreference.getInstance(context).getUid() + "/regs/"
                    + id;

            // Runs on a new thread because Android disallows network calls on the main thread, and
            // onReceive runs there. The surrounding try covers only building the URL, not failures
            // inside the thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    JsonUtil.jsonDataGet(url, UserPreference
                                    .getInstance(context).getUid(),
                            UserPreference.getInstance(context).getToken());

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开通知
     */
    private void openNotification(Context context, Bundle bundle) {
        System.out.println("===================---------------===========");
        // Passes the whole JPush bundle on to IndexActivity as extras.
        Intent i = new Intent(context, IndexActivity.class);
        i.putExtras(bundle);
        // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP reuses an
        // existing IndexActivity and removes activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Joins the class's XMPP multi-user room on a background thread. The broadcast below is sent
     * immediately on the calling thread, so listeners may hear of it before the join completes or
     * even if it fails.
     */
    protected void joinGroupChat(final Context context, final String classId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // The room address is the class ID joined to the fixed conference domain.
                    MultiUserChat muc = new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), classId + "@muc.chat-server.example");
                    DiscussionHistory dis = new DiscussionHistory();

                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Global.date is seeded from the stored server time only while it is still 0.
                    if (0 == Global.date) {
                        Global.date = UserPreference.getInstance(context).getServerTime();
                    }
                    // The history cut-off is the current time, so the server replays only messages
                    // sent from the moment of joining.
                    Date sinceDate = s.parse(Utils.getCurrentTime());
                    dis.setSince(sinceDate);

                    // Joins with the user ID as nickname and an empty password, waiting up to
                    // Smack's packet reply timeout.
                    muc.join(UserPreference.getInstance(context).getUid(), "", dis, SmackConfiguration.getPacketReplyTimeout());
                    // Registered only after a successful join, so exitGroupChat can later find and
                    // leave this room.
                    Global.mucs.put(classId, muc);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", "MultiUserChat join" + e.getStackTrace().toString());
                }
            }
        }.start();
        // Listeners are told to refresh with flag "3" only while Global.isInClazz is non-empty.
        if (!"".equals(Global.isInClazz)) {
            System.out.println("clasds----------------" + Global.isInClazz);
            Intent intent = new Intent("com.csbjstx.service.isupdateclazz");
            intent.putExtra("flag", "3");
            context.sendBroadcast(intent);
        }


    }

    /**
     * Leaves the room on a background thread while the calling thread clears the class's local
     * messages, preview text and unread counts. The leave and the local cleanup run concurrently.
     */
    protected void exitGroupChat(final Context context, final String classId) {

        System.out.println("clasds----------------" + Global.isInClazz);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // Prefers the room object stored by joinGroupChat and builds a fresh one for
                    // the same address when none is stored.
                    MultiUserChat muc = Global.mucs.get(classId);
                    if (muc == null) {
                        muc = new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), classId + "@muc.chat-server.example");
                    }
                    muc.leave();
                    Global.mucs.remove(classId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Removes this class's stored chat messages, using type "2", for the current user.
        MsgManager.getInstance(context).deleteMsg(classId, "2", uid);
        if (Global.hismsg != null && Global.hismsg.size() != 0) {
            HisMsg hismsg = Global.hismsg.get(classId);
            // The stored preview text is reset only inside this non-empty-cache check; the cached
            // entry is blanked when present.
            HisMsgManager.getInstance(context).updateMsgText(uid, "", classId);
            if (hismsg != null) {
                hismsg.msgText = "";
                Global.hismsg.put(classId, hismsg);
            }
        }
        // Subtracts the class's unread count from the total and clamps at zero. For example, a
        // total of 5 with 7 for this class gives -2, which becomes 0.
        if (Global.UpdateMsg.get(classId) != null) { // 标记总消息数
            Global.msg_Count = Global.msg_Count - Global.UpdateMsg.get(classId);
            Global.msg_Count = Global.msg_Count < 0 ? 0 : Global.msg_Count;
            Global.UpdateMsg.remove(classId);
            Intent intent_msg = new Intent("com.csbjstx.service.msg");
            context.sendBroadcast(intent_msg);
        }

        // Listeners are told to refresh with flag "2" only while Global.isInClazz is non-empty.
        if (!"".equals(Global.isInClazz)) {
            System.out.println("clasds----------------" + Global.isInClazz);
            Intent intent = new Intent("com.csbjstx.service.isupdateclazz");
            intent.putExtra("flag", "2");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Increments the global unread total and the per-key count. The first call for key "4" stores
     * 1, and the next stores 2.
     */
    public void addIcon(String userName) {
        Global.msg_Count++;
        if (Global.UpdateMsg.get(userName) != null) { // 记录总状态
            Global.UpdateMsg.put(userName, Global.UpdateMsg.get(userName) + 1);
        } else {
            Global.UpdateMsg.put(userName, 1);
        }
    }

    /**
     * 极光推送通知
     */
    @SuppressLint("NewApi")
    public void showNotification(Context con, String title, String msg, int notificationId) {
        // Posts the app's own notification under the given ID. Each source passes a distinct ID,
        // so different sources stack while repeats from one source replace each other.
        NotificationManager msgNotificatiomanager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = new Bundle();
        // Tapping opens IndexActivity as a launcher entry with an extra "id" of 0.
        Intent msgIntent = new Intent(con, IndexActivity.class);
        bundle.putInt("id", 0);
        msgIntent.putExtras(bundle);
        msgIntent.setAction(Intent.ACTION_MAIN);
        msgIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are refreshed. FLAG_IMMUTABLE is required when targeting Android 12 or
        // later.
        PendingIntent msgPendingintent = PendingIntent.getActivity(con, 0, msgIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification msgNotification = null;
        msgNotification = new Notification.Builder(con).setAutoCancel(true).setSmallIcon(R.drawable.icont)
                .setTicker(title).setContentTitle(title).setContentText(msg)
                .setContentIntent(msgPendingintent).build();
        // Sound and vibration are adjusted on the built notification before it is posted, so they
        // follow the user's current audio preference.
        setAlarmParams(con, msgNotification);

        msgNotificatiomanager.notify(notificationId, msgNotification);
    }

    /**
     * Maps the stored audio preference to sound and vibration settings. A null or empty value
     * leaves the notification as built.
     */
    private void setAlarmParams(Context context, Notification notification) {
        String audio = UserPreference.getInstance(context).getAudio();
        if (audio == null || audio.equals("")) {
            return;
        }
        // A non-numeric preference throws NumberFormatException, which propagates up to
        // onReceive's catch, so that notification is never posted.
        int audioType = Integer.parseInt(audio);
        // Values other than 0 to 3 leave the notification unchanged.
        switch (audioType) {
            case 0:
                //静音
                notification.sound = null;
                // Mode 0 silences the notification by clearing both the sound and the vibration
                // pattern.
                notification.vibrate = null;
                break;
            case 1:
                //震动
                notification.sound = null;
                // Mode 1 ORs in the default vibration, keeping any other default flags.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case 2:
                //铃声
                notification.defaults = Notification.DEFAULT_SOUND;
                // Mode 2 assigns the defaults rather than ORing them, so default sound becomes the
                // only default flag.
                notification.vibrate = null;
                break;
            case 3:
                //铃声和震动
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                // Mode 3 adds both default vibration and default sound to the existing defaults.
                notification.defaults |= Notification.DEFAULT_SOUND;
                break;
        }
    }
}
