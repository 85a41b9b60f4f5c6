package com.dradalio.xiaoxin.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the Alipay payment SDK wrapper: no payment service can be reached here, so every
 * pay() answers unpaid. Like the real wrapper it hands the caller's handler what=1 with a result
 * string "resultStatus={...};result={...};memo={...}"; the status is 6001 (cancelled), never 9000.
 */
public class ZFBPay {
	private Activity activity;
	private Handler handler;

	private ZFBPay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public static ZFBPay getInstance(Activity activity, Handler handler) {
		return new ZFBPay(activity, handler);
	}

	/** subject 商品名, body 说明, price 金额(元) */
	public void pay(String subject, String body, String price) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = "resultStatus={6001};result={};memo={支付未完成}";
		handler.sendMessage(msg);
	}
}
