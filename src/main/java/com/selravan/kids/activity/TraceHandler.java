/*
 * Drives live tracking on the main screen. Every message is dropped once the handler is destroyed
 * or while no terminal is selected. Message 0 creates a new tracker for the selected terminal and
 * queues message 2, which sets tracing active and requests that terminal's location.
 */
package com.selravan.kids.activity;

import android.os.Message;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.LocationTracker;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.LocationParamsPlus;

/**
 * 0：开始实时跟踪选中的终端；2：请求选中终端的位置(结果回到 MainHandler)
 */
class TraceHandler extends BaseHandler {
	final MyMainActivity activity;

	TraceHandler(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (destroyed || AppState.selectedTerminal == null)
			return;
		switch (msg.what) {
		case 0:
			activity.locusPlayer = new LocationTracker(AppState.selectedTerminal.terminalid);
			// Queued rather than called directly, so the location request runs on a later pass of
			// the looper, after the tracker has been set.
			sendEmptyMessage(2);
			break;
		case 2:
			activity.traceActive = true;
			NetUtils.postRequest(activity.getMainHandler(), new LocationParamsPlus(AppState.userKey,
					new String[] { AppState.selectedTerminal.terminalid }), activity);
			break;
		}
	}
}
