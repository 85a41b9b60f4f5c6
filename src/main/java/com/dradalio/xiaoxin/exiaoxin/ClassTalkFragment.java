/*
 * Shows one class's group chat as plain "name: text" rows and sends typed text to that class's
 * multi-user chat. The rows are rebuilt from the group messages MsgManager has stored, on the
 * first visible load, on each message broadcast and after each successful send. isPrepared holds
 * back reloads until onCreateView has built the list and adapter, because the receiver is
 * registered earlier, in onCreate. A sent message is also stored locally as an outgoing row, so it
 * shows without waiting for a broadcast.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.google.gson.Gson;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.ArrayList;

/**
 * 班级页的"互动聊天": 显示本班群聊记录(MsgManager, chatflag "2"), 发送文字到班级群(Global.mucs)。
 * 收到新消息的广播 com.csbjstx.service.msg 时重新读取。参数 classId。
 */
public class ClassTalkFragment extends LazyLoadBaseFragment implements View.OnClickListener {

	private String classId = "";
	private String uid = "";
	private ListView listView;
	private EditText input;
	private ArrayAdapter<String> adapter;
	/**
	 * Backing list given to the adapter. loadMessages refills this same instance in place, so the
	 * adapter must keep this list and not be handed another.
	 */
	private ArrayList<String> lines = new ArrayList<String>();
	private boolean isPrepared = false;

	/**
	 * Registered in onCreate, before the view exists. Without the isPrepared check, a broadcast
	 * that arrives first would reach a null adapter and list view.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isPrepared) {
				loadMessages();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was created without arguments. classId keys both the stored group
		// messages and the chat looked up in Global.mucs.
		classId = getArguments().getString("classId");
		uid = UserPreference.getInstance(getActivity()).getUid();
		getActivity().registerReceiver(msgReceiver, new IntentFilter("com.csbjstx.service.msg"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.class_talk_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.class_talk_list);
		input = (EditText) view.findViewById(R.id.class_talk_input);
		Button send = (Button) view.findViewById(R.id.class_talk_send);
		send.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines);
		listView.setAdapter(adapter);
		isPrepared = true;
		// Covers the case where the fragment is already visible when its view is built. Otherwise
		// lazyLoad returns early and loading waits for visibility.
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		loadMessages();
	}

	private void loadMessages() {
		// Each call clears the list and then re-reads it, so rows never repeat. Messages whose
		// text is null or empty get no row.
		lines.clear();
		for (Msg msg : MsgManager.getInstance(getActivity()).getGroupMsgList(classId, uid)) {
			if (msg.msgtext != null && !msg.msgtext.equals("")) {
				lines.add(msg.username + ": " + msg.msgtext);
			}
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, which is the newest stored message.
		listView.setSelection(lines.size() - 1);
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString().trim();
		if (text.equals("")) {
			return;
		}
		// With no entry for this class there is no joined chat. The text stays in the input box so
		// the user can send again.
		MultiUserChat muc = Global.mucs.get(classId);
		if (muc == null) {
			CommonTools.showToast(getActivity(), "未连接到班级群!");
			return;
		}
		UserPreference pref = UserPreference.getInstance(getActivity());
		JsonParam jsonParam = new JsonParam();
		jsonParam.nickname = pref.getUserName();
		jsonParam.face = pref.getAvatar();
		jsonParam.type = "0";
		jsonParam.chatFlag = "2";
		jsonParam.content = text;
		jsonParam.timeSend = Utils.getCurrentTime();
		try {
			// Sends the Gson JSON of jsonParam. On any exception the message is neither stored nor
			// cleared from the input.
			muc.sendMessage(new Gson().toJson(jsonParam));
		} catch (Exception e) {
			CommonTools.showToast(getActivity(), "发送失败!");
			return;
		}
		// Local copy of the sent message, marked outgoing (isFrom "n") and already read, with the
		// current user as both sender and receiver. It carries the same timestamp as the sent
		// JSON.
		Msg msg = new Msg();
		msg.chatflag = "2";
		msg.whoid = uid;
		msg.isFrom = "n";
		msg.isRead = "y";
		msg.clazzid = classId;
		msg.fromUser = uid;
		msg.toUser = uid;
		msg.msgtype = "0";
		msg.msgtext = text;
		msg.datetime = jsonParam.timeSend;
		msg.username = jsonParam.nickname;
		msg.face = jsonParam.face;
		MsgManager.getInstance(getActivity()).insertGroupMsg(msg);
		input.setText("");
		loadMessages();
	}

	@Override
	public void stateUpdate() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Guarded because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			getActivity().unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
	}
}
