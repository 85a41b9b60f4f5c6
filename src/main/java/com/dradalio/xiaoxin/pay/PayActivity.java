package com.dradalio.xiaoxin.pay;

import android.app.Activity;

/**
 * 订单支付: 两个 BuyWatchActivity 下单后打开的界面(没有界面打开那两个下单页, 这里只是一个空白界面)。
 */
public class PayActivity extends Activity {
}
