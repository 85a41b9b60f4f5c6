/*
 * Any change in the observed message table posts an empty message with what set to 1 to the
 * handler this observer was built with.
 */
package com.selravan.kids.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 消息表变化后让 TerminalCallback 重新加载
 */
class MsgObserver extends ContentObserver {
	final SecurityActivity activity;
	final Handler handler;

	MsgObserver(SecurityActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.sendEmptyMessage(1);
	}
}
