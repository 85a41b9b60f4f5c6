package com.loopj.android.http.test;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全应用共用的一个异步 HTTP 客户端。
 * get/post 的 u、t 两个参数 (用户、令牌) 由调用者放在 params 里发送, 这里不再使用。
 */
public class WPLTwitterRestClient {

	private static WPLAsyncHttpClient client = new WPLAsyncHttpClient();

	public static void get(String url, String u, String t, RequestParams params, TextHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, String u, String t, RequestParams params, TextHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	public static WPLAsyncHttpClient getClient() {
		return client;
	}

	/**
	 * 记下发出的每个请求, 以便 cancelAllRequests 一次取消全部。
	 */
	public static class WPLAsyncHttpClient extends AsyncHttpClient {

		private final List<RequestHandle> requests = new ArrayList<RequestHandle>();

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// each request its own context over the shared one (whose cookie store it still reads): httpclient 4.1
			// keeps a request's connection in its context, where a request running alongside would take it
			RequestHandle handle = super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
			synchronized (requests) {
				Iterator<RequestHandle> it = requests.iterator();
				while (it.hasNext()) {
					if (it.next().isFinished()) {
						it.remove();
					}
				}
				requests.add(handle);
			}
			return handle;
		}

		public void cancelAllRequests(boolean mayInterruptIfRunning) {
			synchronized (requests) {
				for (RequestHandle handle : requests) {
					handle.cancel(mayInterruptIfRunning);
				}
				requests.clear();
			}
		}
	}
}
