/*
 * A pull refresh marks SilenceActivity as loading before it queries the silence periods again, so
 * the flag is already set when the query starts.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.view.DialogListener;

/**
 * 下拉刷新静默时段
 */
class PullRefreshListener implements DialogListener {
	final SilenceActivity activity;

	PullRefreshListener(SilenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.isLoading = true;
		activity.querySilence();
	}
}
