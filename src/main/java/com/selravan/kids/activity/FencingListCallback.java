/*
 * Handler for the fence-list reply: it always ends the pull-to-refresh with a time stamp and
 * clears the refreshing flag, then, on a non-null reply with result code 0, replaces
 * activity.fencingList and calls processFencingList.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.net.FencingListResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 安全区域列表的结果
 */
class FencingListCallback extends BaseHandler {
	final SafetyActivity activity;

	FencingListCallback(SafetyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skips all work once the activity is destroyed, so no views of a finished screen are
		// touched.
		if (activity.destroyed)
			return;
		activity.waitDialog.dismiss();
		activity.refreshing = false;
		activity.safetyListView.onRefreshComplete("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
		String json = (String) msg.obj;
		if (json == null) {
			ToastUtil.show(activity.getApplicationContext(), "请检查网络连接");
			return;
		}
		// A non-zero code keeps the old list and shows no message.
		if (NetUtils.parseResultCode(json) != 0)
			return;
		activity.fencingList = NetUtils.parseResultType(new TypeToken<List<FencingListResult>>() {
		}.getType(), json);
		activity.processFencingList();
	}
}
