package com.selravan.kids.extra.push;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.GetPushNotificationParams;
import com.selravan.kids.extra.net.GetPushNotificationResult;
import com.selravan.kids.extra.net.TerminalReadParams;
import com.selravan.kids.extra.net.TerminalReadResult;
import com.selravan.kids.extra.net.UserReadParams;
import com.selravan.kids.extra.net.UserReadResult;

/**
 * Synchronous version of the handler's 1044 flow. Each read request finishes before the next one
 * starts.
 */
class TerminalSyncTask implements Runnable {
	final MainService service;
	private DoneCallback callback;

	public TerminalSyncTask(MainService service, DoneCallback callback) {
		this.service = service;
		this.callback = callback;
	}

	private void onTerminalReadResponse(String response) {
		// A null response or a non-zero code is ignored silently.
		if (response == null || NetUtils.parseResultCode(response) != 0)
			return;
		TerminalReadResult terminalReadResult = NetUtils.parseResult(
				TerminalReadResult.class, response);
		service.saveTerminalReadResult(terminalReadResult);
	}

	private void onUserReadResponse(String response) {
		if (response == null || NetUtils.parseResultCode(response) != 0)
			return;
		UserReadResult userReadResult = NetUtils.parseResult(
				UserReadResult.class, response);
		service.saveUserReadResult(userReadResult);
	}

	@Override
	public void run() {
		String pushResult = NetUtils.requestSync(service,
				new GetPushNotificationParams(AppState.userKey,
						AppState.userId));
		if (pushResult != null
				&& NetUtils.parseResultCode(pushResult) == 0) {
			GetPushNotificationResult result = NetUtils.parseResult(
					GetPushNotificationResult.class, pushResult);
			// 查询所有
			for (GetPushNotificationResult.MessageCount mc : result.terminallist) {
				if (mc.usercount != 0) {
					onUserReadResponse(NetUtils.requestSync(service,
							new UserReadParams(service.userKey, service.loginUserId,
									mc.terminalid)));
				}
				if (mc.terminalcount != 0) {
					onTerminalReadResponse(NetUtils.requestSync(
							service,
							new TerminalReadParams(service.userKey,
									service.loginUserId, mc.terminalid)));
				}

			}
		}
		// Runs whether or not the query succeeded, so the caller's refresh always finishes.
		if (callback != null) {
			callback.onLoadMoreDone();
		}
	}
}
