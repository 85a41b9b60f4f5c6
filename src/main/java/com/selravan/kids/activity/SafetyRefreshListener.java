/*
 * Pull-to-refresh hook that marks the fencing screen as refreshing before asking it to reload the
 * fence list.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.view.DialogListener;

class SafetyRefreshListener implements DialogListener {
	final SafetyActivity activity;

	SafetyRefreshListener(SafetyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.requestFencingList();
	}
}
