/*
 * Runs as its own thread. It reads the target user from NearDetailActivity's intent, adds that
 * user to the XMPP roster by id plus a fixed domain, and posts what 1 or 0 through a UiHandler
 * bound to the main looper.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.PhotoItem;

/**
 * 向附近的人发好友请求: 把对方加进聊天名单(订阅请求), 结果以 what 1/0 交给 NearDetailActivity 的 UiHandler。
 */
public class FriendRequestThread extends Thread {

	private NearDetailActivity activity;

	public FriendRequestThread(NearDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		PhotoItem user = (PhotoItem) activity.getIntent().getSerializableExtra("user");
		// Stays false, giving what 0, when the "user" extra is missing or there is no XMPP
		// connection.
		boolean sent = false;
		if (user != null && XmppConnectionManager.getInstance().getConnection() != null) {
			sent = Constants.addFriendsToRoster(user.userId + "@im.example", user.userId);
		}
		// A new UiHandler can be built on this thread because its constructor binds it to the main
		// looper.
		new UiHandler(activity).sendEmptyMessage(sent ? 1 : 0);
	}
}
