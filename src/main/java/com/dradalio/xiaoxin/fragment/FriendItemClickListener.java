/*
 * Opens the detail screen for the tapped friend, preferring the stored User and falling back to
 * one built from the list row. It is started with request code 20 from the fragment.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.model.User;

/**
 * 点击通讯录中的好友: 打开好友详情(FriendDetailActivity, extra "user"), 结果码 20 时页面刷新。
 * 点到 Header 行时没有好友, 不做事。
 */
class FriendItemClickListener implements AdapterView.OnItemClickListener {

	private ContactFragment fragment;

	FriendItemClickListener(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows give something that is not a PhotoItem, possibly null, and the instanceof
		// check skips them.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof PhotoItem)) {
			return;
		}
		PhotoItem friend = (PhotoItem) item;
		// 本地保存的好友信息更全(校信号等), 没有时用列表里的
		User user = UserInfoManager.getInstance(fragment.getActivity()).getSingleUser(
				friend.userId, fragment.userId, "2");
		// Falls back when there is no stored row or its userId is empty; the fallback carries only
		// the id, the names and the image URL.
		if (user == null || user.userId.equals("")) {
			user = new User();
			user.userId = friend.userId;
			user.fullName = friend.fullName;
			user.userName = friend.userName;
			user.userImageUrl = friend.userImageUrl;
		}
		Intent intent = new Intent(fragment.getActivity(), FriendDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		// Started from the fragment, so its own onActivityResult receives request code 20.
		fragment.startActivityForResult(intent, 20);
	}
}
