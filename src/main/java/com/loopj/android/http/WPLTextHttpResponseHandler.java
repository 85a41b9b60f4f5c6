package com.loopj.android.http;

/**
 * 文本应答处理 (android-async-http 的 TextHttpResponseHandler): onStart、
 * onSuccess(int, Header[], String)、onFailure(int, Header[], String, Throwable)、onFinish。
 * 回调发到创建它的线程的 Looper 上。
 */
public class WPLTextHttpResponseHandler extends TextHttpResponseHandler {

	public WPLTextHttpResponseHandler() {
		super();
	}
}
