/*
 * Handles the user lookup started from the publisher's avatar on the old comment screen. The first
 * user in the reply goes as extra "user" to the friend-detail screen when isFriend1 is set, and to
 * the add-friend screen otherwise. An empty, unparsable or failed reply shows the same
 * lookup-failed toast.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.List;

import org.apache.http.Header;

import android.os.Bundle;

import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 旧评论页面点发布者头像(POST users/{uid}/searchFriends)的回复:
 * 已是好友时打开好友资料, 否则打开加好友页面(extra "user")。
 */
public class FriendSearchCallback extends AsyncHttpResponseHandler {

	private CommentActivity activity;

	public FriendSearchCallback(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	@Deprecated
	public void onSuccess(int statusCode, Header[] headers, String content) {
		List<User> users = JsonUtil.getUsersByIdJson(content);
		// Only the first match is used; any further users in the list are ignored.
		if (users == null || users.size() == 0) {
			DialogUtil.showToast(activity, "查询用户失败");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", users.get(0));
		Utils.startActivity(activity, activity.isFriend1 ? FriendDetailActivity.class : AddFriendDetailActivity.class,
				bundle);
	}

	@Override
	@Deprecated
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		DialogUtil.showToast(activity, "查询用户失败");
	}
}
