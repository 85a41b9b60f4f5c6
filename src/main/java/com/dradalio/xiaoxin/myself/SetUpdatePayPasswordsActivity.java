/*
 * Sets the user's payment password after checking a code sent to the phone number stored in
 * UserPreference. Tapping the code button requests a verification code. On success the returned
 * code is kept in codeNum, the button is disabled, and a java.util.Timer posts message 3 to
 * mHandler every second to run a 90-second countdown. Tapping sure runs verify(), which requires
 * the typed code to equal codeNum. A background thread then submits the confirmed password and
 * reports back through mHandler with message 0 for failure or 1 for the server status. The timer
 * and task fields are shared by the countdown case, the request-failure callback and onDestroy.
 */
package com.dradalio.xiaoxin.myself;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.json.JSONObject;

/**
 * 重置支付密码
 * 
 */

public class SetUpdatePayPasswordsActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText new_password, confirm_password, code_edittext;
	private Button sure;
	private TextView phone, title_timer;
	private RelativeLayout update_into_code_btn, to_obtain_layout;
	private HeaderLayout header;

	/**
	 * The timer and task pair drive the countdown. Whenever the countdown ends or a code request
	 * fails, both are replaced with new instances, because a cancelled java.util.Timer or
	 * TimerTask cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Seconds left in the code countdown; it is reset to 90 when it reaches 0 or when a code
	 * request fails.
	 */
	private int second = 90;
	/**
	 * Holds the code returned by the last successful request. verify() rejects an empty typed code
	 * before comparing with this value, so verify() cannot pass until a request has succeeded.
	 */
	protected String codeNum = "";
	/**
	 * Parsed reply of the code request; only its "code" entry is read, and an empty map counts as
	 * a failed request.
	 */
	private HashMap<String, String> haspMap;
	/**
	 * Set to 1 while a code request is in flight; taps on the code button do nothing until either
	 * callback sets it back to 0.
	 */
	private int requesting = 0;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "SetUpdatePayPasswordsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_setupdatepaypassword);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		phone = (TextView) findViewById(R.id.phone);
		code_edittext = (EditText) findViewById(R.id.code_edittext);
		sure = (Button) findViewById(R.id.sure);
		update_into_code_btn = (RelativeLayout) findViewById(R.id.update_into_code_btn);
		to_obtain_layout = (RelativeLayout) findViewById(R.id.to_obtain_layout);
		title_timer = (TextView) findViewById(R.id.title_timer);
		header = (HeaderLayout) findViewById(R.id.header);
	}

	@Override
	protected void initView() {
		header.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int widthP=dm.widthPixels;
		 header.set_top
				.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		header.leftButtoClickListener();
		header.setTilte("设置支付密码");
		header.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			public void onClick() {
				finish();
			}
		});
		sure.setOnClickListener(this);
		phone.setText(UserPreference.getInstance(this).getPhoneNo());
		update_into_code_btn.setOnClickListener(this);
		// Both the worker thread and the timer thread change the UI only through this handler. It
		// is created in onCreate, so it runs its messages on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 提交修改支付密码网络异常或连接失败
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(
							SetUpdatePayPasswordsActivity.this,
							R.string.fail_to_request);
					break;
				case 1:
					// 提交修改支付密码显示修改结果
					DialogManager.getInstance().cancelDialog();
					// msg.obj carries the "status" string from the reply, and only the exact value
					// "success" counts. On success it broadcasts the "SetPass" action before
					// closing.
					if (((String) msg.obj).equals("success")) {
						CommonTools.showToast(
								SetUpdatePayPasswordsActivity.this, "设置成功");
						Intent intent = new Intent("SetPass");
						sendBroadcast(intent);
						finish();
					} else {
						CommonTools.showToast(
								SetUpdatePayPasswordsActivity.this, "设置失败");
					}
					break;
				case 3:
					// Each tick shows the current value and then decrements it. The label reads
					// (90s) on the first tick and (1s) about 89 seconds later, when second drops
					// to 0 and the button is restored within the same message.
					title_timer.setText("(" + second + "s)");
					second--;
					if (second == 0) {
						second = 90;
						to_obtain_layout.setVisibility(View.GONE);
						update_into_code_btn.setEnabled(true);
						update_into_code_btn
								.setBackgroundResource(R.drawable.btn_base_selector);
						// Cancel and rebuild the timer and task so the next successful request can
						// schedule a new task on a new timer.
						task.cancel();
						timer.cancel();
						task = null;
						timer = null;
						timer = new Timer();
						task = new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage((3));
							}
						};
					}
					break;
				}
			}
		};
		// First countdown task; it is scheduled only after a code request succeeds.
		task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage((3));
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// 提交修改支付密码
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (verify()) {
					DialogManager.getInstance()
							.createLoadingDialog(this, "设置密码中...").show();
					// The request runs off the main thread, and results go back through mHandler
					// because views may only be touched on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();
								// Only the confirmed password is sent; verify() has already
								// required it to equal the new password.
								json.put("newPayPass", confirm_password
										.getText().toString());
								String content = JsonUtil.jsonDataPut(
										json.toString(), Global.ChengLongApi
												+ "api/v2/account/setPaycode",
										UserPreference.getInstance(
												SetUpdatePayPasswordsActivity.this)
												.getUid(), UserPreference
												.getInstance(
														SetUpdatePayPasswordsActivity.this)
												.getToken());
								// A reply made only of digits is treated as a failed request
								// (message 0). Any other reply must be JSON with a "status" field;
								// otherwise the catch block also sends message 0.
								if (TextUtils.isDigitsOnly(content)) {
									mHandler.sendEmptyMessage(0);
								} else {
									JSONObject obj = new JSONObject(content);
									Message msg = mHandler.obtainMessage();
									msg.obj = obj.getString("status");
									msg.what = 1;
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(0);
							}
						}
					}.start();
				}
			} else {
				CommonTools.showToast(this, R.string.useless_network);
			}
			break;
		case R.id.update_into_code_btn:
			// 获取验证码
			String phone = this.phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
						"请输入手机号码！");
				return;
			}
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (requesting == 0) {
					requesting = 1;
					// The phone number is appended as the last path segment of the code request.
					String url = Global.ChengLongApi
							+ "api/v2/account/verifyCode/" + phone;
					Header[] headers = new Header[] { new BasicHeader("Host",
							"api.school-app.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.get(SetUpdatePayPasswordsActivity.this, url,
									headers, null,
									new AsyncHttpResponseHandler() {
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
											super.onFailure(statusCode,
													headers, responseBody,
													error);
											// A failed request resets the countdown state the same
											// way its normal end does, so the button can be tapped
											// again.
											second = 90;
											to_obtain_layout
													.setVisibility(View.GONE);
											update_into_code_btn
													.setEnabled(true);
											update_into_code_btn
													.setBackgroundResource(R.drawable.btn_base_selector);
											task.cancel();
											timer.cancel();
											task = null;
											timer = null;
											timer = new Timer();
											task = new TimerTask() {
												@Override
												public void run() {
													mHandler.sendEmptyMessage((3));
												}
											};
											CommonTools
													.showToast(
															SetUpdatePayPasswordsActivity.this,
															R.string.fail_to_request);
											requesting = 0;
										}

										@Deprecated
										@Override
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode,
													headers, content);
											haspMap = JsonUtil
													.getRegisterCertificationCode(content);
											if (!haspMap.isEmpty()) {
												to_obtain_layout
														.setVisibility(View.VISIBLE);
												update_into_code_btn
														.setBackgroundResource(R.drawable.button_default);
												update_into_code_btn
														.setEnabled(false);
												// If schedule throws, as java.util.Timer does for a
												// task that is already scheduled, the error is
												// ignored and codeNum is still updated.
												try {
													timer.schedule(task, 0, 1000);
												} catch (Exception e) {
												}
												codeNum = haspMap.get("code");
											} else {
												CommonTools
														.showToast(
																SetUpdatePayPasswordsActivity.this,
																R.string.fail_to_request);
											}
											requesting = 0;
										}
									});
				}
			} else {
				CommonTools.showToast(this, R.string.useless_network);
			}
			
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first problem, showing one toast for it.
	 * The order is: empty new password, empty confirmation, mismatch, empty phone, empty code,
	 * then a code that differs from codeNum. It returns true only when every check passes.
	 */
	public boolean verify() {
		boolean valid = false;
		if (TextUtils.isEmpty(new_password.getText().toString())) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"请输入新密码！");

		} else if (TextUtils.isEmpty(confirm_password.getText().toString())) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"请输入确认密码！");

		} else if (!new_password.getText().toString()
				.equals(confirm_password.getText().toString())) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"两次密码输入不一样！");

		} else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"请输入手机号码！");

		} else if (TextUtils.isEmpty(code_edittext.getText().toString())) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"请输入验证码！");

		} else if (!code_edittext.getText().toString().equals(codeNum)) {
			CommonTools.showToast(SetUpdatePayPasswordsActivity.this,
					"验证码错误！");

		} else {
			valid = true;
		}
		return valid;

	}

	/** 判断键盘消失 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, hides the keyboard when the focused view is an EditText and the
		// touch falls outside it. The event is always passed on afterwards, so taps still reach
		// their target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused view's bounds in window coordinates, using strict
	 * inequalities. For example, a field at left 20 and width 300 keeps the keyboard only for x
	 * strictly between 20 and 320. A null or non-EditText focus never hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean shouldHide = false;
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				shouldHide = false;
			} else {
				shouldHide = true;
			}
		}
		return shouldHide;
	}

	private void hideSoftInput(IBinder token) {
		// A null token, which comes from a view not attached to a window, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause, so the analytics agent
		// measures the time this screen is visible.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so no more countdown messages reach mHandler after the activity
		// is gone.
		timer.cancel();
		super.onDestroy();
	}
}
