package com.selravan.kids.extra.push;

import com.selravan.kids.activity.SecurityActivity;
import com.selravan.kids.extra.view.DialogListener;

class PullRefreshListener implements DialogListener {
	final PushMessageFragment fragment;

	PullRefreshListener(PushMessageFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The host activity must be a SecurityActivity. Completion comes back through
	 * LoadMoreCallback.
	 */
	@Override
	public void onRefresh() {
		((SecurityActivity) this.fragment.getActivity())
				.loadMoreData(new LoadMoreCallback(this));
	}

	@Override
	public void onLoadMore() {
	}
}
