/*
 * Lets the user enter an amount, pay it through Alipay or WeChat, and then records the payment
 * with the server. The pay button checks the typed amount and passes it to ZFBPay, which gets
 * mHandler for the result, or to WeiXinPay, which gets the amount in cents. Alipay results come
 * back as SDK_PAY_FLAG messages, and a "com.Pay" broadcast stands for the other method. Both paths
 * end in doRecharge, which sends the amount from the money field and a pay type to the server on a
 * worker thread, then reports back through handler messages 4 and 5.
 */
package com.dradalio.xiaoxin.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.BuyWatchActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.pay.PayResult;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.WeiXinPay;
import com.dradalio.xiaoxin.util.ZFBPay;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountTopUpActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes handled by mHandler; for SDK_PAY_FLAG, msg.obj holds the raw Alipay result
	 * string.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private Button bangdingrequest;
	private RelativeLayout zhifubao, weixin;
	private EditText money;
	/**
	 * Index of the selected payment method and of its check mark in pay_image: 0 is Alipay, 1 is
	 * WeChat, starting at 0.
	 */
	private int position = 0;
	private ImageView[] pay_image = new ImageView[2];
	private HeaderLayout headerLayout;
	/**
	 * Kept so onDestroy can unregister it; it is null once unregistered.
	 */
	private MyBroadCast broadCast = null;
	private final String mPageName = "AccountTopUpActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_top_up_activity);
		AppManager.getInstance().addActivity(this);
		// Registered for the activity's whole lifetime, so a "com.Pay" broadcast records a payment
		// as type 2 even while this screen is in the background.
		IntentFilter filter = new IntentFilter("com.Pay");
		if (null == broadCast) {
			broadCast = new MyBroadCast();
			registerReceiver(broadCast, filter);
		}
		findViewById();
		initView();
		// Created on the main thread, so handleMessage runs on the UI thread, even for messages
		// sent from the doRecharge worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);

					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(AccountTopUpActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// Records the Alipay payment as pay type 1, using the amount still in the
						// money field.
						doRecharge(1);
					} else {
						// “8000”代表支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(AccountTopUpActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(AccountTopUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(AccountTopUpActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				// Purchase success: closes this screen and any open BuyWatchActivity from either
				// package.
				case 3:
					Toast.makeText(AccountTopUpActivity.this, "商品购买成功", 1).show();
					AccountTopUpActivity.this.finish();
					if (BuyWatchActivity.instance != null) {
						BuyWatchActivity.instance.finish();
					}
					if (com.dradalio.xiaoxin.findchildutils.BuyWatchActivity.instance != null) {
						com.dradalio.xiaoxin.findchildutils.BuyWatchActivity.instance.finish();
					}
					break;
				case 4:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(AccountTopUpActivity.this, "保存支付订单失败");
					break;
				// Reply from doRecharge, where msg.obj is the server status; only "success" closes
				// the screen.
				case 5:
					DialogManager.getInstance().cancelDialog();
					String status = (String) msg.obj;
					if (status.equals("success")) {
						CommonTools.showToast(AccountTopUpActivity.this, "保存支付订单成功");
						finish();
					} else {
						CommonTools.showToast(AccountTopUpActivity.this, "保存支付订单失败");
					}
					break;

				default:
					break;
				}
			};
		};
	}

	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		bangdingrequest = (Button) findViewById(R.id.bangdingrequest);
		zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		weixin = (RelativeLayout) findViewById(R.id.weixin);
		pay_image[0] = (ImageView) findViewById(R.id.pay_first_image);
		pay_image[1] = (ImageView) findViewById(R.id.pay_second_image);
		money = (EditText) findViewById(R.id.money);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				AccountTopUpActivity.this.finish();
			}

		});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("充值");
		bangdingrequest.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		// Places the cursor after the first character, so the field's initial text needs at least
		// one character.
		money.setSelection(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bangdingrequest:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			String m = money.getText().toString();
			if (TextUtils.isEmpty(m)) {
				CommonTools.showToast(this, "请输入充值金额");
				break;
			} else {
				// Rejects amounts below 1, such as "0", ".5" or "0.5"; "05" still passes this
				// check.
				if (m.equals("0") || m.equals(".") || m.startsWith(".") || m.startsWith("0.")) {
					CommonTools.showToast(this, "最低充值1元");
					break;
				}
				// Counts the digits after the first dot: "12.345" has three and is rejected, while
				// "12.34" passes.
				if (m.indexOf(".") > 0) {
					if (m.substring(m.indexOf(".") + 1, m.length()).length() > 2) {
						CommonTools.showToast(this, "最多输入两位小数");
						break;
					}
				}
				// A six-character entry ending in a dot, such as "12345.", is rejected; a shorter
				// one like "12." goes on to parseDouble.
				if (m.length() == 6) {
					if (m.endsWith(".")) {
						CommonTools.showToast(this, "请输入正确的数值");
						break;
					}
				}
				// 支付宝
				if (position == 0) {
					// A leading zero is rewritten as the parsed double's text, so "05" becomes
					// "5.0", and Alipay then reads the amount back from the field.
					if (m.startsWith("0")) {
						money.setText(Double.parseDouble(m) + "");
						money.setSelection(money.getText().toString().length());
					}
					ZFBPay.getInstance(this, mHandler).pay("e校信余额", "此余额只用于e校信", Double.parseDouble(money.getText().toString()) + "");
					// 微信接口调启
				} else {
					if (m.startsWith("0")) {
						money.setText(Double.parseDouble(m) + "");
						money.setSelection(money.getText().toString().length());
					}
					// The amount is turned into whole cents: "12.5" gives 1250.0, which formats as
					// "1250.00" and is cut at the dot to "1250". This uses the original text m,
					// not the rewritten field.
					double m1 = Double.parseDouble(m) * 100;
					DecimalFormat df = new DecimalFormat("0.00");
					String mon = df.format(m1);
					WeiXinPay.getInstance(this, mon.substring(0, mon.indexOf(".")), "e校信余额").weiXinPay();
				}
			}
			break;
		case R.id.zhifubao:
			// Shows the new check mark and hides the one at the old position; tapping the method
			// already selected does nothing.
			if (position != 0) {
				pay_image[0].setVisibility(View.VISIBLE);
				pay_image[position].setVisibility(View.GONE);
				position = 0;
			}
			break;
		case R.id.weixin:
			if (position != 1) {
				pay_image[1].setVisibility(View.VISIBLE);
				pay_image[position].setVisibility(View.GONE);
				position = 1;
			}
			break;
		}
	}

	/**
	 * type is the pay type sent to the server: 1 after Alipay success, 2 from the broadcast.
	 */
	public void doRecharge(final int type) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "保存订单...").show();
			new Thread() {
				public void run() {
					try {
						JSONObject json = new JSONObject();
						// Reads the field from the worker thread, so it saves whatever the field
						// holds when the thread runs; text that is not a number only closes the
						// dialog.
						json.put("money", Double.parseDouble(money.getText().toString()));
						json.put("payType", type);
						String content = JsonUtil.jsonDataPut(json.toString(), Global.ChengLongApi + "api/v2/account/doRecharge",
								UserPreference.getInstance(AccountTopUpActivity.this).getUid(), UserPreference.getInstance(
										AccountTopUpActivity.this).getToken());
						// An all-digit response counts as an error code and becomes message 4; any
						// other response must be JSON with a status field.
						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(4);
						} else {
							JSONObject obj = new JSONObject(content);
							String status = obj.getString("status");

							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							msg.obj = status;
							mHandler.sendMessage(msg);
						}
					} catch (NumberFormatException e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					} catch (JSONException e) {
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters once and clears the field, so a second call does nothing.
		if (null != broadCast) {
			unregisterReceiver(broadCast);
			broadCast = null;
		}
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			doRecharge(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking; these start calls pair with the end calls in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
