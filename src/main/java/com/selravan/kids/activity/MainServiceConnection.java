/*
 * Once the push service is bound, its binder becomes MyMainActivity's pushClient, the activity is
 * registered for kick notices and fresh terminal configs are requested. Unbinding clears
 * pushClient again.
 */
package com.selravan.kids.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selravan.kids.extra.push.PushServiceApi;

/**
 * 绑定MainService后接收踢出通知并刷新终端配置
 */
class MainServiceConnection implements ServiceConnection {
	final MyMainActivity activity;

	MainServiceConnection(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast only works when the bound service returns a PushServiceApi binder in the same
		// process.
		activity.pushClient = (PushServiceApi) service;
		activity.pushClient.setKickListener(activity);
		activity.pushClient.refreshTerminalConfigs();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Code that reads pushClient must expect null after a disconnect.
		activity.pushClient = null;
	}
}
