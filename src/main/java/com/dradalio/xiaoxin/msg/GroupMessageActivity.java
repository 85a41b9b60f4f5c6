package com.dradalio.xiaoxin.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListViewMsgGroupAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.google.gson.Gson;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.util.ArrayList;

/**
 * 班级群聊: 显示班级(参数 "classId")的群聊记录(chatflag "2"), 发送文字到班级群(Global.mucs);
 * 收到新消息(消息广播)时刷新。标题为参数 "className"。
 */
public class GroupMessageActivity extends BaseActivity implements View.OnClickListener {

	public static GroupMessageActivity instance = null;
	private HeaderLayout headerLayout;
	private ListView lv_msg;
	private EditText et_content;
	private Button btn_send;
	private ArrayList<Msg> list = new ArrayList<Msg>();
	private ListViewMsgGroupAdapter adapter;
	private String uid = "";
	private String classId = "";
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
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
		classId = getIntent().getStringExtra("classId");
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		headerLayout.setTilte(getIntent().getStringExtra("className"));
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		btn_send.setOnClickListener(this);
		adapter = new ListViewMsgGroupAdapter(this, list, 0, classId);
		lv_msg.setAdapter(adapter);
		load();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				load();
			}
		};
		registerReceiver(receiver, new IntentFilter(SearchActivity.MSG_COMPLETED));
	}

	/** 重新读出群聊记录, 并去掉这个会话的未读数 */
	private void load() {
		list.clear();
		list.addAll(MsgManager.getInstance(this).getGroupMsgList(classId, uid));
		adapter.notifyDataSetChanged();
		if (Global.UpdateMsg.get(classId) != null) {
			Global.msg_Count = Math.max(0, Global.msg_Count - Global.UpdateMsg.remove(classId));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_send) {
			return;
		}
		String content = et_content.getText().toString().trim();
		if (content.equals("")) {
			return;
		}
		MultiUserChat muc = Global.mucs.get(classId);
		if (muc == null) {
			CommonTools.showToast(this, "未连接到班级群!");
			return;
		}
		JsonParam param = new JsonParam();
		param.content = content;
		param.type = "0";
		param.timeSend = Utils.getCurrentTime();
		param.nickname = UserPreference.getInstance(this).getUserName();
		param.face = UserPreference.getInstance(this).getAvatar();
		param.chatFlag = "2";
		try {
			muc.sendMessage(new Gson().toJson(param));
		} catch (Exception e) {
			CommonTools.showToast(this, "发送失败!");
			return;
		}
		Msg msg = new Msg();
		msg.fromUser = uid;
		msg.toUser = uid;
		msg.msgtype = "0";
		msg.msgtext = content;
		msg.datetime = param.timeSend;
		msg.username = param.nickname;
		msg.face = param.face;
		msg.chatflag = "2";
		msg.isFrom = "n";
		msg.isRead = "1";
		msg.whoid = uid;
		msg.clazzid = classId;
		MsgManager.getInstance(this).insertGroupMsg(msg);
		HisMsg his = HisMsgManager.getInstance(this).getOneHisMsg(uid, classId);
		his.fromId = classId;
		his.mid = uid;
		his.chatType = "2";
		his.msgText = content;
		his.msgTime = msg.datetime;
		if (his.msgTitle.equals("")) {
			his.msgTitle = getIntent().getStringExtra("className");
		}
		HisMsgManager.getInstance(this).insertHisMsg(his);
		Global.hismsg.put(classId, his);
		et_content.setText("");
		sendBroadcast(new Intent(SearchActivity.MSG_COMPLETED));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
	}
}
