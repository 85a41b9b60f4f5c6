/*
 * A pull refresh requests the user's terminal list with the current user key and id. The result
 * goes to the main activity's handler.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.view.DialogListener;

/**
 * 下拉刷新孩子列表
 */
class PersonRefreshListener implements DialogListener {
	final MyMainActivity activity;

	PersonRefreshListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		NetUtils.postRequest(activity.getMainHandler(), new TerminalListParams(AppState.userKey,
				AppState.userId), activity);
	}
}
