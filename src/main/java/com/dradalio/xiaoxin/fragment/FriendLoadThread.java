/*
 * Runs off the main thread and reports back only through fragment.handler messages, so all UI work
 * stays in ContactHandler.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.config.AppConfig;
import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.PhotoItem;

import java.util.ArrayList;

/**
 * 通讯录页面读本地保存的好友(type "2"): 有则放进 AppConfig.friendMap 并通知页面刷新(what 0),
 * 没有则通知页面向服务器查询(what 1)。
 */
class FriendLoadThread extends Thread {

	private ContactFragment fragment;

	FriendLoadThread(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			ArrayList<PhotoItem> friends = DbHelper.getInstance(fragment.getActivity())
					.getFriends(fragment.userId, "2");
			// Stored friends are added to friendMap without clearing it first, so entries already
			// there remain.
			if (friends.size() > 0) {
				for (PhotoItem friend : friends) {
					AppConfig.friendMap.put(friend.userId, friend);
				}
				fragment.handler.sendEmptyMessage(ContactHandler.SHOW_LOCAL);
			} else {
				fragment.handler.sendEmptyMessage(ContactHandler.SEARCH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
