/*
 * Abstract receiver that ignores the broadcast's contents and asks NetUtils for the current
 * network state, passing the answer to the subclass.
 */
package com.selravan.kids.extra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selravan.kids.extra.NetUtils;

/**
 * 网络状态变化时回调 onNetStateChange
 */
public abstract class NetStateChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		onNetStateChange(NetUtils.isNetworkAvailable(context));
	}

	public abstract void onNetStateChange(boolean available);
}
