/*
 * Lazily creates one AsyncHttpClient and gives the same instance to every caller, so any setting
 * made on it through getClient applies to all requests sharing it.
 */
package com.dradalio.xiaoxin.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 旧页面共用的一个异步 HTTP 客户端。
 */
public class HttpClientHolder {

	private static HttpClientHolder instance;
	private AsyncHttpClient client;

	private HttpClientHolder() {
		client = new AsyncHttpClient();
	}

	/**
	 * synchronized so that two threads calling at the same moment cannot both create an instance.
	 */
	public static synchronized HttpClientHolder getInstance() {
		if (instance == null) {
			instance = new HttpClientHolder();
		}
		return instance;
	}

	public static HttpClientHolder get() {
		return getInstance();
	}

	public AsyncHttpClient getClient() {
		return client;
	}
}
