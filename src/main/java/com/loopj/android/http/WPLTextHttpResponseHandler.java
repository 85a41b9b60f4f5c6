package com.loopj.android.http;

import android.os.Message;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 文本应答处理 (android-async-http 的 TextHttpResponseHandler): onStart、
 * onSuccess(int, Header[], String)、onFailure(int, Header[], String, Throwable)、onFinish。
 * 回调发到创建它的线程的 Looper 上。
 * 库里转发回调的 Handler 只弱引用本对象, 而调用者多用匿名对象不另外保存: 请求开始到 onFinish
 * 交付之前, 这里强引用它, 以免回调到达前被回收而丢失。
 */
public class WPLTextHttpResponseHandler extends TextHttpResponseHandler {

	private static final Set<WPLTextHttpResponseHandler> pending =
			Collections.synchronizedSet(new HashSet<WPLTextHttpResponseHandler>());

	public WPLTextHttpResponseHandler() {
		super();
	}

	@Override
	protected void sendMessage(Message msg) {
		if (msg.what == START_MESSAGE) {
			pending.add(this);
		}
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		try {
			super.handleMessage(msg);
		} finally {
			if (msg.what == FINISH_MESSAGE) {
				pending.remove(this);
			}
		}
	}
}
