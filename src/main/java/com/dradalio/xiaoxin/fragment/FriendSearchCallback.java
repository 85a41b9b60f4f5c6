/*
 * Marks a query as running when it starts. On success it replaces friendMap and posts SEARCH_DONE;
 * on failure it resets loadState to 0 and reports the error.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.config.AppConfig;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 通讯录页面 searchFriends 的回复: 好友列表换掉 AppConfig.friendMap, 再由 ContactHandler 显示并保存。
 * 请求进行中 loadState 为 1, 不会重复查询。
 */
class FriendSearchCallback extends AsyncHttpResponseHandler {

	private ContactFragment fragment;

	FriendSearchCallback(ContactFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		fragment.loadState = 1;
	}

	@Deprecated
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		super.onSuccess(statusCode, headers, content);
		// The reply is parsed before the map is cleared, so friendMap is emptied only after a
		// reply has been received.
		ArrayList<User> users = JsonUtil.getContactJson(content);
		AppConfig.friendMap.clear();
		for (User user : users) {
			// Entries with a null or empty userId are skipped because the id is the map key.
			if (user.userId == null || user.userId.equals("")) {
				continue;
			}
			PhotoItem item = new PhotoItem();
			item.userId = user.userId;
			item.fullName = user.fullName;
			item.userName = user.userName;
			item.userImageUrl = user.userImageUrl;
			AppConfig.friendMap.put(item.userId, item);
		}
		// Showing and saving the list is left to ContactHandler.
		fragment.handler.sendEmptyMessage(ContactHandler.SEARCH_DONE);
	}

	@Deprecated
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		super.onFailure(statusCode, headers, error, content);
		// Reset to 0 so a later search can start again.
		fragment.loadState = 0;
		// Closes the progress dialog here because SEARCH_DONE is never sent on failure.
		DialogUtil.dismissProgressDialog();
		// The message needs an activity; when the fragment has detached it is skipped.
		if (fragment.getActivity() != null) {
			DialogUtil.showMessage(fragment.getActivity(), "请求失败!");
		}
	}
}
