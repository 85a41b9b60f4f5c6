package com.selravan.kids.extra.push;

import android.os.Binder;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.TerminalListResult;

class PushServiceBinder extends Binder implements PushServiceApi {
	final MainService service;

	PushServiceBinder(MainService service) {
		this.service = service;
	}

	@Override
	public void refreshTerminalConfigs() {
		// Starts one config task per terminal in the current list. An empty list starts nothing.
		for (TerminalListResult userTerminal : AppState.terminalList) {
			NetUtils.execute(new TerminalConfigTask(service,
					userTerminal.terminalid));
		}
	}

	@Override
	public void setKickListener(KickListener callback) {
		// Only one listener is held, and a new one replaces the old.
		service.callback = callback;
	}

	@Override
	public void loadMoreData(DoneCallback callback) {
		// 同步数据
		NetUtils.execute(new TerminalSyncTask(service, callback));
	}

	@Override
	public void removeListener(KickListener callback) {
		// Ignores its argument and clears whichever listener is set.
		service.callback = null;
	}
}
