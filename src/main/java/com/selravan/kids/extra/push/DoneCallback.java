/*
 * Callback handed to PushServiceApi.loadMoreData, with one no-argument method.
 */
package com.selravan.kids.extra.push;

public interface DoneCallback {
	void onLoadMoreDone();
}
