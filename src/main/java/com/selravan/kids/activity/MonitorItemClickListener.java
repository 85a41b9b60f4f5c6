/*
 * A tap in the monitor list hides that panel and posts a monitor request for the selected
 * terminal, asking the watch to call the phone number saved in preferences.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.net.SetMonitorParams;

/**
 * 让手表回拨到本机号码进行监听(结果 1012 回到 MainHandler)
 */
class MonitorItemClickListener implements AdapterView.OnItemClickListener {
	final MyMainActivity activity;

	MonitorItemClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.hideSetMonitor();
		// AppState.selectedTerminal must be set here; a number that was never saved is sent as an
		// empty string.
		NetUtils.postMonitor(activity.getMainHandler(), new SetMonitorParams(AppState.userKey,
				AppState.userId, AppState.selectedTerminal.terminalid,
				PrefsUtil.getString(activity, "phonenumber", "")), activity);
	}
}
