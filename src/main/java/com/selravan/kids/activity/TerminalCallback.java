/*
 * Handler for the security screen that stops once its destroyed flag is set. Message 1 reloads all
 * data and shows the current tab again. The owner-log reply is parsed and passed to syncOwnerLogs
 * only when the JSON is present with code 0; any failure is dropped without a message.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.GetOwnerLogResult;

import java.util.List;

/**
 * 1：消息表有变化，重新加载并显示当前页；1046：服务器上的关注记录，与本地同步
 */
class TerminalCallback extends BaseHandler {
	final SecurityActivity activity;

	TerminalCallback(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (destroyed)
			return;
		switch (msg.what) {
		case 1:
			activity.refreshAll();
			activity.switchTab(activity.currentTab);
			break;
		case 1046:
			String json = (String) msg.obj;
			if (json != null && NetUtils.parseResultCode(json) == 0) {
				List<GetOwnerLogResult> logs = NetUtils.parseResultType(
						new TypeToken<List<GetOwnerLogResult>>() {
						}.getType(), json);
				activity.syncOwnerLogs(logs);
			}
			break;
		}
	}
}
