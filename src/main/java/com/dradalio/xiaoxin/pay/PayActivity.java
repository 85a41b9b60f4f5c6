package com.dradalio.xiaoxin.pay;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.BuyWatchActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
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

/**
 * 订单支付: 买学习卡或手表下单成功后到这里付款(支付宝或微信)。
 * 传入 p_name 商品名, type 商品类型, json 已创建的订单(id、price…);
 * 用了优惠码时还有 youhui 优惠金额(元)和 yhcode 优惠码。
 * 付款成功后把支付保存到订单上(PUT api/v2/users/{uid}/orders/{id}), 再关掉本页和下单页。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private static final int SDK_PAY_FLAG = 1;
	private HeaderLayout headerLayout;
	private TextView tv_name, tv_type, tv_price, tv_youhui, tv_pay_money;
	private RelativeLayout zhifubao, weixin;
	private ImageView[] pay_image = new ImageView[2];
	private Button pay;
	private int position = 0;// 0 支付宝, 1 微信
	private String pName = "", type = "", orderId = "", yhcode = "";
	private double price = 0, youhui = 0;
	private int fen = 0;// 要付的金额(分)
	private MyBroadCast broadCast = null;
	private final String mPageName = "PayActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		AppManager.getInstance().addActivity(this);
		IntentFilter filter = new IntentFilter("com.Pay");
		if (null == broadCast) {
			broadCast = new MyBroadCast();
			registerReceiver(broadCast, filter);
		}
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG:
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						savePay(1);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// “8000”代表支付结果确认中
						Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					DialogManager.getInstance().cancelDialog();
					Toast.makeText(PayActivity.this, "商品购买成功", Toast.LENGTH_SHORT).show();
					PayActivity.this.finish();
					if (BuyWatchActivity.instance != null) {
						BuyWatchActivity.instance.finish();
					}
					if (com.dradalio.xiaoxin.findchildutils.BuyWatchActivity.instance != null) {
						com.dradalio.xiaoxin.findchildutils.BuyWatchActivity.instance.finish();
					}
					break;
				case 4:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(PayActivity.this, "保存支付订单失败");
					break;
				default:
					break;
				}
			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		tv_name = (TextView) findViewById(R.id.p_name);
		tv_type = (TextView) findViewById(R.id.type);
		tv_price = (TextView) findViewById(R.id.price);
		tv_youhui = (TextView) findViewById(R.id.youhui);
		tv_pay_money = (TextView) findViewById(R.id.pay_money);
		zhifubao = (RelativeLayout) findViewById(R.id.zhifubao);
		weixin = (RelativeLayout) findViewById(R.id.weixin);
		pay_image[0] = (ImageView) findViewById(R.id.pay_first_image);
		pay_image[1] = (ImageView) findViewById(R.id.pay_second_image);
		pay = (Button) findViewById(R.id.pay);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				PayActivity.this.finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("订单支付");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pName = extras.getString("p_name", "");
			type = extras.getString("type", "");
			yhcode = extras.getString("yhcode", "");
			try {
				JSONObject order = new JSONObject(extras.getString("json", "{}"));
				orderId = order.optString("id");
				price = Double.parseDouble(order.optString("price", "0"));
				youhui = Double.parseDouble(extras.getString("youhui", "0"));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		fen = (int) Math.round((price - youhui) * 100);
		DecimalFormat df = new DecimalFormat("0.00");
		tv_name.setText(pName);
		tv_type.setText(type);
		tv_price.setText("价格：￥" + df.format(price));
		if (youhui != 0) {
			tv_youhui.setVisibility(View.VISIBLE);
			tv_youhui.setText("优惠：￥" + df.format(youhui));
		}
		tv_pay_money.setText("应付：￥" + df.format(fen / 100.0));
		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhifubao:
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
		case R.id.pay:
			if (position == 0) {// 支付宝
				ZFBPay.getInstance(this, mHandler).pay(pName, type, new DecimalFormat("0.00").format(fen / 100.0));
			} else {// 微信, 单位是分
				WeiXinPay.getInstance(this, String.valueOf(fen), pName).weiXinPay();
			}
			break;
		}
	}

	/**
	 * 把支付保存到订单上
	 * @param payType 1 支付宝, 2 微信
	 */
	public void savePay(final int payType) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "保存订单...").show();
			new Thread() {
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("payType", payType);
						json.put("payMoney", fen / 100.0);
						json.put("yhcode", yhcode);
						String uid = UserPreference.getInstance(PayActivity.this).getUid();
						String content = JsonUtil.jsonDataPut(json.toString(), Global.UrlApi + "api/v2/users/" + uid + "/orders/" + orderId,
								uid, UserPreference.getInstance(PayActivity.this).getToken());
						// 成功时为内容或 2xx 的状态码
						if (!TextUtils.isEmpty(content) && (!TextUtils.isDigitsOnly(content) || content.startsWith("2"))) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(4);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/** 微信支付成功的广播 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			savePay(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != broadCast) {
			unregisterReceiver(broadCast);
			broadCast = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
