package com.selravan.kids.extra.push;

class LoadMoreCallback implements DoneCallback {
	final PullRefreshListener listener;

	LoadMoreCallback(PullRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLoadMoreDone() {
		// Goes through the handler so the list update runs on the handler's thread. Nothing is
		// sent after the view is destroyed.
		if (listener.fragment.refreshHandler == null
				|| listener.fragment.refreshHandler.destroyed) {
			return;
		}
		listener.fragment.refreshHandler.sendEmptyMessage(1);
	}
}
