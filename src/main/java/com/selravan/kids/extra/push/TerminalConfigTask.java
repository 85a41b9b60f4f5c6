package com.selravan.kids.extra.push;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.net.TerminalConfigParams;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.google.gson.Gson;

/**
 * Fetches one terminal's config with requestSync, so it runs on whatever thread executes it.
 * PushServiceBinder submits it through NetUtils.execute.
 */
class TerminalConfigTask implements Runnable {
	final MainService service;
	// 需要传入终端ID
	private String terminalId;

	public TerminalConfigTask(final MainService service, String terminalId) {
		this.service = service;
		this.terminalId = terminalId;
	}

	@Override
	public void run() {
		String result = NetUtils.requestSync(
				service,
				new TerminalConfigParams(AppState.userKey, terminalId));
		if (result != null && NetUtils.parseResultCode(result) == 0) {
			TerminalConfigResult terminalConfig = NetUtils.parseResult(
					TerminalConfigResult.class, result);
			// The in-memory map is keyed by terminalid. The preference key is built from
			// userterminalid.
			AppState.terminalConfigMap.put(terminalId, terminalConfig);
			PrefsUtil.putString(service.getApplicationContext(),
					"TerminalConfigParams"
							+ service.findTerminalById(terminalId).userterminalid,
					new Gson().toJson(terminalConfig));
		}
	}
}
