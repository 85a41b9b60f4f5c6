/*
 * Maps the three message codes to ContactFragment calls. SEARCH_DONE also closes the progress
 * dialog opened for the server query.
 */
package com.dradalio.xiaoxin.fragment;

import android.os.Handler;
import android.os.Message;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 通讯录页面的主线程消息: 0 显示 AppConfig.friendMap, 1 向服务器查询好友,
 * 2 服务器返回后关闭进度框、显示并保存好友列表。
 */
class ContactHandler extends Handler {

	static final int SHOW_LOCAL = 0;
	static final int SEARCH = 1;
	static final int SEARCH_DONE = 2;

	private ContactFragment fragment;

	ContactHandler(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages that arrive after the fragment has detached are dropped without touching it.
		if (fragment.getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case SHOW_LOCAL:
			// Argument 0 shows the local map; 1, after a server reply, also saves the list.
			fragment.refreshFriendList(0);
			break;
		case SEARCH:
			fragment.searchFriends();
			break;
		case SEARCH_DONE:
			DialogUtil.dismissProgressDialog();
			fragment.refreshFriendList(1);
			break;
		default:
			break;
		}
	}
}
