/*
 * Starts the app's service through CommonStaticUtil each time this receiver gets a broadcast, and
 * keeps the received context in a field.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradalio.xiaoxin.util.CommonStaticUtil;

public class PushAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "PushAlarmReceiver";
	private static int count = 0;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
	  this.context = context;
      CommonStaticUtil.startService(context);	
	}
}
