/*
 * Handles the profile reply for the one terminal bound at construction. A present JSON with code 0
 * and a non-empty list stores the first entry in the shared profile map and refreshes the title
 * bar. Whatever the outcome, including a null reply, it then requests that terminal's location,
 * and the main handler receives the answer.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.LocationParamsPlus;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;

import java.util.List;

/**
 * 一个终端的资料刷新后更新标题，并请求它的位置
 */
class TerminalInfoCallback extends BaseHandler {
	final MyMainActivity activity;
	final String terminalId;

	TerminalInfoCallback(MyMainActivity activity, String terminalId) {
		this.activity = activity;
		this.terminalId = terminalId;
	}

	@Override
	public void handleMessage(Message msg) {
		String json = (String) msg.obj;
		if (json != null && NetUtils.parseResultCode(json) == 0) {
			List<QueryUserTerminalInfoResult> infos = NetUtils.parseResultType(
					new TerminalMapTypeToken(activity).getType(), json);
			if (!infos.isEmpty()) {
				AppState.terminalInfos.put(terminalId, infos.get(0));
				activity.updateTitleBar("所有人");
			}
		}
		NetUtils.postRequest(activity.getMainHandler(), new LocationParamsPlus(AppState.userKey,
				new String[] { terminalId }), activity);
	}
}
