/*
 * Listens for XMPP message packets on whichever connection the connection manager currently holds.
 * Each chat or group chat body becomes a stored message and a conversation summary, raises the
 * unread counters, may post a notification and is broadcast. listen() is reached both from
 * onStartCommand and from the connection creation hook registered in onCreate, and it moves the
 * single packet listener whenever the current connection changes. The static lastPacket, shared by
 * every listener this class creates, stops one packet from being handled twice.
 */
package com.dradalio.xiaoxin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.MyReceiver;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.google.gson.Gson;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 聊天消息服务: 在当前的聊天连接上接收好友消息(chat)和班级、圈子群消息(groupchat),
 * 存入消息表和会话表, 更新 Global.hismsg 与未读数, 然后发出 "com.csbjstx.service.msg" 广播。
 * 每次登录后由 XmppFriendManager.getOfflineMsg 重新启动, 所以总是监听最新的连接。
 */
public class MsgService extends Service {

	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";
	/**
	 * listening and listener change together; onDestroy uses both to detach before clearing
	 * listening.
	 */
	private XMPPConnection listening = null;
	private PacketListener listener = null;
	// 重启服务(先停后启)时, 正在分发的一条消息可能同时交给旧的和新的监听: 同一条只收一次
	private static Packet lastPacket = null;
	// 登录时连接一建立就开始监听: 重启服务要等主线程, 登录后立即到达的离线消息不能丢
	private final ConnectionCreationListener creation = new ConnectionCreationListener() {
		@Override
		public void connectionCreated(Connection connection) {
			listen();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and removed in onDestroy, so a destroyed service stops reacting to new
		// connections.
		XMPPConnection.addConnectionCreationListener(creation);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		listen();
		// START_STICKY asks the system to recreate the service after it is killed, and the next
		// onStartCommand calls listen() again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XMPPConnection.removeConnectionCreationListener(creation);
		if (listening != null && listener != null) {
			listening.removePacketListener(listener);
		}
		listening = null;
	}

	/** 在当前连接上注册消息监听(同一连接只注册一次) */
	private synchronized void listen() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		// Returns early with no connection yet or when already registered; a later start or
		// creation callback tries again.
		if (connection == null || connection == listening) {
			return;
		}
		if (listening != null && listener != null) {
			listening.removePacketListener(listener);
		}
		listener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The check and the update share a lock on the class, so two listeners that get
				// the same packet at once cannot both pass.
				synchronized (MsgService.class) {
					if (packet == lastPacket) {
						return;
					}
					lastPacket = packet;
				}
				// Any exception, such as malformed JSON in the body, is printed and dropped, so
				// one bad packet does not stop the listener.
				try {
					receive((Message) packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		PacketFilter filter = new PacketTypeFilter(Message.class);
		connection.addPacketListener(listener, filter);
		listening = connection;
	}

	/** 一条聊天消息: 正文是 JsonParam 的 JSON */
	void receive(Message message) {
		if (message.getBody() == null || message.getFrom() == null) {
			return;
		}
		boolean group = message.getType() == Message.Type.groupchat;
		// Messages of type normal are handled like chat; every other type except groupchat is
		// ignored.
		if (!group && message.getType() != Message.Type.chat && message.getType() != Message.Type.normal) {
			return;
		}
		String uid = UserPreference.getInstance(this).getUid();
		JsonParam param = new Gson().fromJson(message.getBody(), JsonParam.class);
		String from = message.getFrom();
		// 单聊: 对方 uid@域/资源; 群聊: 班级id@muc域/发送者uid
		String convId = from.split("@")[0];
		String sender = convId;
		if (group) {
			int slash = from.indexOf('/');
			sender = slash < 0 ? "" : from.substring(slash + 1);
			// 自己发到群里的消息会被服务器送回
			if (sender.equals("") || sender.equals(uid)) {
				return;
			}
		}
		Clazz clazz = null;
		if (group) {
			clazz = Global.cHashMap.get(convId);
			if (clazz == null) {
				// Falls back to the stored class list when the in-memory map has no entry for this
				// group.
				clazz = ClazzListManager.getInstance(this).getOneClazz(uid, convId);
			}
			// 屏蔽群消息: 不再接收此群的新消息
			if ("1".equals(clazz.shiflag)) {
				return;
			}
		}
		// Groups use chat flag 2 unless the body supplies a non-empty one; one-to-one messages
		// always use 1.
		String chatflag = group ? (param.chatFlag == null || param.chatFlag.equals("") ? "2" : param.chatFlag) : "1";
		String type = param.type == null ? "0" : param.type;

		Msg msg = new Msg();
		msg.fromUser = sender;
		msg.toUser = uid;
		msg.msgtype = type;
		msg.msgtext = param.content == null ? "" : param.content;
		msg.datetime = param.timeSend == null || param.timeSend.equals("") ? Utils.getCurrentTime() : param.timeSend;
		msg.username = param.nickname == null ? "" : param.nickname;
		msg.face = param.face == null ? "" : param.face;
		msg.chatflag = chatflag;
		msg.isFrom = "y";
		msg.isRead = "0";
		msg.whoid = sender;
		msg.clazzid = convId;
		msg.fid = group ? sender : "";
		// timeLen is the voice length; a missing or non-numeric value becomes 0.
		try {
			msg.speechlength = Float.parseFloat(param.timeLen);
		} catch (Exception e) {
			msg.speechlength = 0;
		}
		if (group) {
			MsgManager.getInstance(this).insertGroupMsg(msg);
		} else {
			MsgManager.getInstance(this).insertMsg(msg);
		}

		HisMsg hisMsg = new HisMsg();
		hisMsg.fromId = convId;
		hisMsg.mid = uid;
		hisMsg.isDel = "0";
		// Types 1 and 2 show a fixed image or voice label in the summary instead of the body text.
		hisMsg.msgText = "1".equals(type) ? "[图片]" : "2".equals(type) ? "[语音]" : msg.msgtext;
		hisMsg.msgTime = msg.datetime;
		hisMsg.chatType = chatflag;
		hisMsg.newNums = "0";
		if (group) {
			// The title prefers the class name, then the room name from the body, then the raw
			// conversation id.
			hisMsg.msgTitle = clazz.className != null && !clazz.className.equals("") ? clazz.className
					: (param.Roomname == null ? convId : param.Roomname);
			hisMsg.msgText = msg.username + ":" + hisMsg.msgText;
		} else {
			hisMsg.msgTitle = msg.username;
			hisMsg.msgImg = msg.face;
		}
		HisMsgManager.getInstance(this).insertHisMsg(hisMsg);
		Global.hismsg.put(convId, hisMsg);

		// 未读数
		Global.msg_Count++;
		Integer count = Global.UpdateMsg.get(convId);
		Global.UpdateMsg.put(convId, count == null ? 1 : count + 1);

		// 消息免打扰: 接收新消息无推送提醒
		if (!group || !"1".equals(clazz.disflag)) {
			new MyReceiver().showNotification(this, hisMsg.msgTitle, hisMsg.msgText, group ? 104 : 1000);
		}

		Intent intent = new Intent(MSG_COMPLETED);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}
}
