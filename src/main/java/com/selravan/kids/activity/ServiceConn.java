/*
 * Tracks the bound push service for the security screen. On connect it stores the binder cast to
 * the push interface and asks the server for the current terminal's owner log, whose reply goes to
 * terminalListener. On disconnect it sets the reference back to null until the next connect.
 */
package com.selravan.kids.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.GetOwnerLogParams;
import com.selravan.kids.extra.push.PushServiceApi;

/**
 * 绑定 MainService 后可下拉同步消息；同时向服务器取关注记录
 */
class ServiceConn implements ServiceConnection {
	final SecurityActivity activity;

	ServiceConn(SecurityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.pushService = (PushServiceApi) service;
		NetUtils.postRequest(activity.terminalListener, new GetOwnerLogParams(AppState.userKey,
				AppState.userId, activity.getTerminalid()), activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.pushService = null;
	}
}
