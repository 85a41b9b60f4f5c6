/*
 * Sends a JSON string through NetUtils on a background thread and posts any non-null reply to the
 * handler on the main thread.
 */
package com.selravan.kids.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.net.Params;

/**
 * 发送心跳JSON，返回结果以 what 2 交给handler
 */
public class HeartbeatTask extends AsyncTask<String, Void, String> {
	private final Handler handler;
	private final Context context;

	public HeartbeatTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected String doInBackground(final String... params) {
		// execute must pass the JSON first; getParams returns params[0] with type 0.
		return NetUtils.requestSync(context, new Params() {
			@Override
			public int getType() {
				return 0;
			}

			@Override
			public String getParams() {
				return params[0];
			}
		});
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply is dropped, so the handler receives nothing.
		if (result != null)
			handler.obtainMessage(2, result).sendToTarget();
	}
}
