/*
 * On any change to the observed table, MyMainActivity recounts the unread messages. onChange runs
 * on the thread of the handler given to the constructor.
 */
package com.selravan.kids.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 消息表变化时刷新未读红点
 */
class MsgContentObserver extends ContentObserver {
	final MyMainActivity activity;

	MsgContentObserver(MyMainActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		activity.refreshMsgCount();
	}
}
