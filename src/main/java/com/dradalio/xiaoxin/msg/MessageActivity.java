/*
 * One-to-one chat screen: it takes the friend id from Global.fid when created, shows the stored
 * history from MsgManager, and sends text as a Smack chat packet whose body is a Gson-encoded
 * JsonParam. Every send stores the Msg, updates the conversation's HisMsg row in both
 * HisMsgManager and Global.hismsg, then sends the MSG_COMPLETED broadcast. This activity's own
 * receiver hears that broadcast too, so load() both refreshes after incoming messages and shows
 * the message just sent. The statics instance and fidd mark which chat is open.
 */
package com.dradalio.xiaoxin.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListViewMsgAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 与好友(Global.fid)的单聊: 显示聊天记录, 发送文字消息; 收到新消息(消息广播)时刷新。
 * 标题为参数 "currentfriendName"。
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

	/** 当前打开的聊天的好友 id, 没有打开时为 "" */
	public static String fidd = "";
	public static MessageActivity instance = null;
	private String friendId = "";
	private HeaderLayout headerLayout;
	private ListView lv_msg;
	private EditText et_content;
	private Button btn_send;
	private ArrayList<Msg> list = new ArrayList<Msg>();
	private ListViewMsgAdapter adapter;
	private String uid = "";
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The friend id is copied once at creation; later changes to Global.fid don't affect this
		// screen.
		friendId = Global.fid;
		fidd = friendId;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_message);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		headerLayout.setTilte(getIntent().getStringExtra("currentfriendName"));
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		btn_send.setOnClickListener(this);
		adapter = new ListViewMsgAdapter(this, list, 0, new Handler());
		lv_msg.setAdapter(adapter);
		load();
		// Any MSG_COMPLETED broadcast reloads, whichever conversation it came from, since the
		// receiver doesn't look at the intent.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				load();
			}
		};
		registerReceiver(receiver, new IntentFilter(SearchActivity.MSG_COMPLETED));
	}

	/** 重新读出聊天记录, 并去掉这个会话的未读数 */
	private void load() {
		// Refills the same list object that was handed to the adapter and then notifies it, rather
		// than creating a new list.
		list.clear();
		list.addAll(MsgManager.getInstance(this).getMsgList(friendId, uid));
		adapter.notifyDataSetChanged();
		// Takes this friend's unread count out of the global total, clamped at zero; for example a
		// total of 5 with 3 unread here leaves 2. Removing the entry means a later reload
		// subtracts nothing again.
		if (Global.UpdateMsg.get(friendId) != null) {
			Global.msg_Count = Math.max(0, Global.msg_Count - Global.UpdateMsg.remove(friendId));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_send) {
			return;
		}
		// Whitespace-only input trims to "" and is ignored.
		final String content = et_content.getText().toString().trim();
		if (content.equals("")) {
			return;
		}
		// Without an XMPP connection nothing is stored or sent, and the typed text stays in the
		// box.
		if (XmppConnectionManager.getInstance().getConnection() == null) {
			CommonTools.showToast(this, "网络连接不可用!");
			return;
		}
		JsonParam param = new JsonParam();
		param.content = content;
		param.type = "0";
		param.timeSend = Utils.getCurrentTime();
		param.nickname = UserPreference.getInstance(this).getUserName();
		param.face = UserPreference.getInstance(this).getAvatar();
		param.chatFlag = "1";
		// The recipient is the friend id plus the chat domain, sent as a chat-type packet.
		final org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
				friendId + "@im.example", org.jivesoftware.smack.packet.Message.Type.chat);
		message.setBody(new Gson().toJson(param));
		// Local copy marked as sent by this user (isFrom "n") and already read, with clazzid set
		// to the friend id as the conversation.
		Msg msg = new Msg();
		msg.fromUser = uid;
		msg.toUser = uid;
		msg.msgtype = "0";
		msg.msgtext = content;
		msg.datetime = param.timeSend;
		msg.username = param.nickname;
		msg.face = param.face;
		msg.chatflag = "1";
		msg.isFrom = "n";
		msg.isRead = "1";
		msg.whoid = uid;
		msg.clazzid = friendId;
		// If sending throws, the message is still saved, but with the failure marker as its text,
		// so it stays in the history marked as failed.
		try {
			XmppConnectionManager.getInstance().getConnection().sendPacket(message);
		} catch (Exception e) {
			msg.msgtext = "f-ai-l";
		}
		MsgManager.getInstance(this).insertMsg(msg);
		// Reuses the existing conversation row so fields such as the title are kept; the title
		// falls back to the intent's friend name only while it is empty.
		HisMsg his = HisMsgManager.getInstance(this).getOneHisMsg(uid, friendId);
		his.fromId = friendId;
		his.mid = uid;
		his.chatType = "1";
		// The conversation preview uses the typed content even when the send failed.
		his.msgText = content;
		his.msgTime = msg.datetime;
		if (his.msgTitle.equals("")) {
			his.msgTitle = getIntent().getStringExtra("currentfriendName");
		}
		HisMsgManager.getInstance(this).insertHisMsg(his);
		// Keeps the in-memory conversation map in step with the stored row.
		Global.hismsg.put(friendId, his);
		et_content.setText("");
		// Also received by this activity's own receiver, which reloads the list so the new message
		// appears.
		sendBroadcast(new Intent(SearchActivity.MSG_COMPLETED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the statics when returning to this screen, since another chat screen may have
		// overwritten them.
		instance = this;
		fidd = friendId;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in initView.
		unregisterReceiver(receiver);
		// Clears the statics only if they still belong to this instance, so a newer chat screen
		// keeps them.
		if (instance == this) {
			instance = null;
			fidd = "";
		}
	}
}
