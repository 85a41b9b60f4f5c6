package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the WeChat payment wrapper: no payment service can be reached here, so the order
 * is never paid and the success broadcast "com.Pay" is never sent; the user only sees a notice.
 */
public class WeiXinPay {
	private Context context;

	private WeiXinPay(Context context) {
		this.context = context;
	}

	/** fen 金额(分), body 商品说明 */
	public static WeiXinPay getInstance(Context context, String fen, String body) {
		return new WeiXinPay(context);
	}

	public void weiXinPay() {
		Toast.makeText(context, "微信支付不可用", Toast.LENGTH_SHORT).show();
	}
}
