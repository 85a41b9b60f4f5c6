/*
 * Pairs a DownloadTask with its DownloadRequest; equality and hash come from the request, so two
 * items match when their URLs match.
 */
package com.selravan.kids.download;

/**
 * 任务模型实体
 * 
 * 
 */
public class DownloadItem {
	public DownloadTask task;
	public DownloadRequest request;

	public DownloadItem(DownloadTask task, DownloadRequest request) {
		this.task = task;
		this.request = request;
	}

	/**
	 * The task stays null; this form serves only as a lookup key.
	 */
	public DownloadItem(String url) {
		request = new DownloadRequest(url);
	}

	@Override
	public boolean equals(Object o) {
		return this.request.equals(((DownloadItem) o).request);
	}

	@Override
	public int hashCode() {
		return request.hashCode();
	}
}
