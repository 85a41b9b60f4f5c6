/*
 * Callbacks for one download: a start notice, progress with byte offset, total length and a float
 * progress, and then finish, error, pause or cancel, each given the request.
 */
package com.selravan.kids.download;

/**
 * 下载过程的回调
 */
public interface DownloadListener {
	void onDownBefore();

	void onDowning(long offset, long totalLength, float progress, DownloadRequest request);

	void onDownFinished(DownloadRequest request);

	void onDownError(long offset, float progress, DownloadRequest request);

	void onPauseDown(DownloadRequest request);

	void onCancelDown(DownloadRequest request);
}
