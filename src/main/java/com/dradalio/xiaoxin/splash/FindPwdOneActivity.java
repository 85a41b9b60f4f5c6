/*
 * First step of password recovery: takes a phone number, asks the server whether it belongs to a
 * registered, existing account, and if so opens FindPwdTwoActivity. The remaining seconds of a
 * verification countdown, count, move between the two screens. It goes out as an extra when step
 * two opens and comes back in the result. When step two returns with result code 30, a Timer here
 * keeps counting down through mHandler until it reaches zero. Submitting the same number again
 * resumes the running count, while a different number restarts it at 90.
 */
package com.dradalio.xiaoxin.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 忘记密码第一步
 * 
 */
public class FindPwdOneActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_next, close;// 提交
	private EditText phonenum;
	private HeaderLayout headerLayout;
	private TimerTask task;
	/**
	 * 当前页面的界面名称，用于页面监控
	 */
	private final String mPageName = "FindPwdOneActivity";
	/**
	 * Fields parsed from the lookup reply; an empty map is treated as a failed request.
	 */
	private HashMap<String, String> haspMap = null;
	private String havein = "";
	private String isin = "";
	private String phone = "";
	private String registered = "";
	private String existed = "";
	/**
	 * Seconds left in the countdown; 90 is the full period and the value it resets to.
	 */
	public int count = 90;
	/**
	 * Cancelled and set to null whenever the countdown stops; onActivityResult builds a new one
	 * because a cancelled java.util.Timer can't schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Static handle to the live instance, cleared in onDestroy only if it still points to this
	 * object.
	 */
	public static FindPwdOneActivity instance = null;
	/**
	 * Last number sent on to step two, used to decide whether the countdown resumes or restarts.
	 */
	private String beforePhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_phoneregister);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_next = (Button) findViewById(R.id.btn_next);
		phonenum = (EditText) findViewById(R.id.phonenum);
		close = (Button) findViewById(R.id.close);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
	}

	@Override
	protected void initView() {
		btn_next.setOnClickListener(this);
		close.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("填写手机号");

		headerLayout.leftButtoClickListener();
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						FindPwdOneActivity.this.finish();
					}

				});

		// Timer ticks arrive as message 2, so count is changed only on the main thread.
		mHandler = new Handler() {

			@SuppressLint({ "ResourceAsColor" })
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					// From 3 the ticks give 2, 1 and then 0; at 0 count is set back to 90 and the
					// task and timer are cancelled.
					count--;
					if (count == 0) {
						count = 90;
						if (task != null) {
							task.cancel();
							task = null;
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.close:
			phonenum.setText("");
			break;
		case R.id.btn_next:// 查询手机号是否已注册，已注册则进行短信验证
			// A trimmed empty number shows a toast and returns before any dialog or request.
			phone = phonenum.getText().toString().trim();
			if (phone.equals("")) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(FindPwdOneActivity.this, "手机号不能为空!");
				return;
			}
			if (NetworkUtils.isNetworkAvailable(FindPwdOneActivity.this)) {
				DialogManager.getInstance()
						.createLoadingDialog(FindPwdOneActivity.this,
								"正在加载中...").show();
				String url = Global.UrlApi + "api/v2/phones/" + phone;
				// The Source header is added to the client from AsyncHttpClientTools before the
				// GET is sent.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				Header[] headers  = new Header[] { new BasicHeader("Host",
						"api.school-app.example") };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.get(FindPwdOneActivity.this, url, headers, null,
								new AsyncHttpResponseHandler() {

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										super.onFailure(statusCode, headers,
												responseBody, error);
										DialogManager.getInstance()
												.cancelDialog();
										CommonTools.showToast(
												FindPwdOneActivity.this,
												"请求失败，请重新尝试!");
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// Only a 200 reply is parsed and checked.
										if (statusCode == 200) {
											haspMap = JsonUtil
													.getRegisterCertification(content);
											DialogManager.getInstance()
													.cancelDialog();
											if (!haspMap.isEmpty()) {
												registered = haspMap
														.get("registered");
												existed = haspMap
														.get("existed");
												// The existed flag and the userId are stored before
												// the account check, so they are saved even when the
												// account is rejected below.
												UserPreference
														.getInstance(FindPwdOneActivity.this)
														.storeIsIn(existed);
												UserPreference
														.getInstance(FindPwdOneActivity.this)
														.storeUid(
																haspMap.get("userId"));
												// Both fields must be the exact string "true"; null
												// or any other value shows "账号不存在或尚未注册".
												if (registered != null
														&& registered
																.equals("true")
														&& existed != null
														&& existed
																.equals("true")) {
													// Stops the local countdown so that step two takes
													// over the remaining seconds.
													if (task != null) {
														task.cancel();
														task = null;
													}
													if (timer != null) {
														timer.cancel();
														timer = null;
													}
													// With 40 seconds left, sending the same number
													// again passes 40 on to step two, while a new number
													// passes 90.
													if(!beforePhone.equals(phone))
													{//手机号码与上次提交的不同时，重置倒计时
														count =90;
														beforePhone = phone;
													}
													
													//去往短信验证
													Intent intent = new Intent(
															FindPwdOneActivity.this,
															FindPwdTwoActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("phone",
															phone);
													bundle.putInt("count",
															count);
													intent.putExtras(bundle);
													// Step two's result comes back to onActivityResult.
													startActivityForResult(
															intent, 20);
												} else {
													DialogManager.getInstance()
															.cancelDialog();
													CommonTools.showToast(
															FindPwdOneActivity.this,
															"账号不存在或尚未注册");
												}
											} else {
												DialogManager.getInstance()
														.cancelDialog();
												CommonTools
														.showToast(
																FindPwdOneActivity.this,
																"请求失败，请重新尝试!");
											}
											DialogManager.getInstance()
													.cancelDialog();
										}

									}

								});

			} else {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(FindPwdOneActivity.this, "网络连接不可用!");
			}

			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent date) {
		super.onActivityResult(requestCode, resultCode, date);
		try {
			// Takes the remaining seconds from step two, falling back to the current value. A null
			// result intent throws here and ends in the empty catch, leaving count and the timer
			// as they were.
			count = date.getIntExtra("count", count);
			// Result code 30 means the countdown should keep running on this page.
			if (resultCode == 30) {
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}

				};
				// The first tick runs at once and the next ones every 1000 ms, so count drops by
				// one as soon as step two returns.
				timer.schedule(task, 0, 1000);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Cancels the timer so that no ticks reach mHandler after this page is gone.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
