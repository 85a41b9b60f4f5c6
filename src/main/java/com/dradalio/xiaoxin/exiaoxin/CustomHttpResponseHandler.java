/*
 * Reduces the AsyncHttpResponseHandler callbacks to two abstract methods: onSuccess(body) and
 * onFailure(status, body, error). Each ResponseHandlerInterface method is forwarded to a single
 * inner AsyncHttpResponseHandler. The inner handler does the message passing and string decoding,
 * and its string callbacks call the outer abstract methods. Subclasses implement only those two
 * methods and never see headers.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 异步请求的回复只交给两个方法: 成功(2xx)时 onSuccess(回复正文),
 * 失败时 onFailure(状态码, 回复正文, 错误)。在创建它的线程上回调。
 */
public abstract class CustomHttpResponseHandler implements ResponseHandlerInterface {

	/**
	 * Created together with the outer object. The status code and headers of a successful reply
	 * are dropped before onSuccess is called.
	 */
	private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		@Override
		@Deprecated
		public void onSuccess(int statusCode, Header[] headers, String content) {
			CustomHttpResponseHandler.this.onSuccess(content);
		}

		@Override
		@Deprecated
		public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
			CustomHttpResponseHandler.this.onFailure(statusCode, content, error);
		}
	};

	/**
	 * Receives the body as the inner handler's string callback decoded it.
	 */
	protected abstract void onSuccess(String responseString);

	protected abstract void onFailure(int statusCode, String responseString, Throwable error);

	/**
	 * The client calls this with the raw response. The inner handler reads it and goes on to its
	 * success or failure path, which ends in the two abstract methods.
	 */
	@Override
	public void sendResponseMessage(HttpResponse response) throws IOException {
		handler.sendResponseMessage(response);
	}

	@Override
	public void sendStartMessage() {
		handler.sendStartMessage();
	}

	@Override
	public void sendFinishMessage() {
		handler.sendFinishMessage();
	}

	@Override
	public void sendProgressMessage(int bytesWritten, int bytesTotal) {
		handler.sendProgressMessage(bytesWritten, bytesTotal);
	}

	@Override
	public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
		handler.sendSuccessMessage(statusCode, headers, responseBody);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		handler.sendFailureMessage(statusCode, headers, responseBody, error);
	}

	@Override
	public void sendRetryMessage() {
		handler.sendRetryMessage();
	}

	@Override
	public URI getRequestURI() {
		return handler.getRequestURI();
	}

	@Override
	public Header[] getRequestHeaders() {
		return handler.getRequestHeaders();
	}

	@Override
	public void setRequestURI(URI requestURI) {
		handler.setRequestURI(requestURI);
	}

	@Override
	public void setRequestHeaders(Header[] requestHeaders) {
		handler.setRequestHeaders(requestHeaders);
	}

	/**
	 * In synchronous mode the inner handler calls back on the calling thread instead of posting to
	 * its Looper.
	 */
	@Override
	public void setUseSynchronousMode(boolean value) {
		handler.setUseSynchronousMode(value);
	}
}
