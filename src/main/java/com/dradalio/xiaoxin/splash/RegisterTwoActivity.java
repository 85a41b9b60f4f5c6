/*
 * Runs the second registration step: it requests an SMS verification code for the phone number
 * passed in the launching intent, counts down on the resend button, and checks the typed code
 * before opening the next step. A background thread fetches the code and posts message 3 on
 * success or 4 on failure to mHandler. A Timer posts message 2 each second, and the handler
 * updates the button on the main thread. The seconds left are returned with result code 20 on back
 * navigation and read from the "count" extra on creation, so this screen can resume a countdown
 * instead of requesting a new code.
 */
package com.dradalio.xiaoxin.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码界面
 */
public class RegisterTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText verifyCodeInput;
	private Button btn; // 获取验证码
	private Button btn_next; // 下一步按钮
	private TextView prompt; // 联系客服按钮
	private TextView tv_phone;// 显示手机号

	private HeaderLayout headerLayout;

	private String phone = ""; // 手机号

	private HashMap<String, String> haspMap;

	private String codeNum = ""; // 验证码

	private TimerTask task;
	/**
	 * Seconds left before the resend button is enabled again; 90 means no countdown is running,
	 * and initView uses that value to decide whether to request a new code.
	 */
	private int count = 90;

	private final String mPageName = "RegisterTwoActivity";

	/**
	 * Cleared in onDestroy only while it still points to this object, so destroying an older
	 * instance does not clear a newer one.
	 */
	public static RegisterTwoActivity instance = null;

	/**
	 * Replaced with a new Timer whenever a countdown finishes, because a cancelled Timer cannot
	 * schedule tasks again.
	 */
	private Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_verification);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;

		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		headerLayout.setTilte("填写验证码");
		headerLayout.leftButtoClickListener();
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

					@Override
					public void onClick() {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("count", count);
						intent.putExtras(bundle);
						// Sends the remaining seconds back with result code 20 so the previous
						// screen can pass them in again if it reopens this one.
						setResult(20, intent);
						RegisterTwoActivity.this.finish();

					}
				});

		btn_next = (Button) findViewById(R.id.btn_next);
		btn = (Button) findViewById(R.id.btn);
		verifyCodeInput = (EditText) findViewById(R.id.bg);
		tv_phone = (TextView) findViewById(R.id.china);
		prompt = (TextView) findViewById(R.id.prompt);
	}

	@Override
	protected void initView() {
		btn_next.setOnClickListener(this);
		btn.setOnClickListener(this);
		prompt.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		// The phone extra is shown with the +86 prefix and also becomes part of the request URL in
		// getCode.
		phone = bundle.getString("phone");
		tv_phone.setText("+86 " + phone);

		haspMap = new HashMap<String, String>();

		// 定时任务，用于操作获取验证码按钮的文字等变化
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		};

		mHandler = new Handler() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 3:
					try {
						DialogManager.getInstance().cancelDialog(); // 取消加载图标
						// No initial delay and a 1000 ms period, so the first tick shows the
						// starting count at once.
						timer.schedule(task, 0, 1000); // 开始倒计时
					} catch (Exception e) {
					}
					btn.setEnabled(false);
					btn.setBackgroundResource(R.drawable.yzbtn_down);
					// The background thread replaced haspMap before it sent message 3; the code is
					// stored in preferences, which is where the next-button check reads it.
					codeNum = haspMap.get("code");
					uId = haspMap.get("userId");
					UserPreference.getInstance(RegisterTwoActivity.this)
							.storeCodeNum(codeNum);
					UserPreference.getInstance(RegisterTwoActivity.this)
							.storeUid(uId);
					break;
				case 4:
					DialogManager.getInstance().cancelDialog(); // 取消加载图标
					CommonTools.showToast(RegisterTwoActivity.this,
							"请求失败，请重新尝试!");
					break;
				case 2:
					// Worked example: at 90 the button shows 90 and count drops to 89; on the tick
					// that shows 1, count reaches 0 and the button resets, so the display runs
					// from 90 down to 1.
					btn.setText(count + "秒可再次获取");
					btn.setTextColor(getResources().getColor(R.color.dark_blue));
					count--;
					if (count == 0) {
						count = 90;
						btn.setBackgroundResource(R.drawable.yzbtn);
						btn.setEnabled(true);
						btn.setText("获取验证码");
						btn.setTextColor(getResources().getColor(R.color.white));
						task.cancel();// 关闭任务调度
						timer.cancel();// 关闭定时器
						task = null;
						timer = null;
						// A cancelled TimerTask cannot be rescheduled either, so both objects are
						// rebuilt for the next request.
						timer = new Timer();

						task = new TimerTask() {
							@Override
							public void run() {
								Message msg = mHandler.obtainMessage();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						};
					}
					break;
				}
			}
		};
		try {
			if (bundle != null) {
				// Only a count of 90 sends a new request; any other value restarts the ticks from
				// that value without contacting the server.
				count = bundle.getInt("count");
			}

			if (count == 90) {
				// 请求获取验证码接口
				getCode();
			} else {
				btn.setEnabled(false);
				btn.setBackgroundResource(R.drawable.yzbtn_down);
				timer.schedule(task, 0, 1000); // 开始倒计时
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Filled from the userId in the server response and stored through UserPreference.
	 */
	private String uId = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			String code = verifyCodeInput.getText().toString().trim();
			// The typed code is compared with the value saved in UserPreference, not with the
			// codeNum field.
			if (!code.equals("")) {
				// 判断验证码是否输入正确
				if (code.equals(UserPreference.getInstance(
						RegisterTwoActivity.this).getCodenum())) {
					Intent intent = new Intent(RegisterTwoActivity.this,
							RegisterThreeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putString("codeNum", code);
					intent.putExtras(bundle);
					// The next step receives the phone number and the code that was typed.
					startActivity(intent);
				} else {
					CommonTools.showToast(RegisterTwoActivity.this, "验证码输入错误!");
				}
			} else {
				CommonTools.showToast(RegisterTwoActivity.this, "请输入验证码!");
			}
			break;
		case R.id.btn: // 重新获取验证码
			// 请求获取验证码接口
			getCode();
			break;
		case R.id.prompt: // 联系客服
			AlertDialogManager.getInstance()
					.createAlertDialog(RegisterTwoActivity.this,
							"温馨提示:是否联系客服,电话400-000-0000(非长途,只收取市话)?", "取消", "确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertDialogManager.getInstance()
											.cancelAlertDialog();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Intent.ACTION_CALL);
									intent.setData(Uri
											.parse("tel:400-000-0000"));
									startActivity(intent);
								}
							}).show();

			break;
		}

	}

	/* 获取验证码, HTTP请求 */
	public void getCode() {

		// 判断是否有网络连接
		if (NetworkUtils.isNetworkAvailable(RegisterTwoActivity.this)) {
			DialogManager.getInstance()
					.createLoadingDialog(RegisterTwoActivity.this,
							"正在获取验证码...").show();

			// The path includes the uid read from preferences, which case 3 overwrites with the
			// userId from the last response.
			final String url = Global.UrlApi + "api/v2/users/"
					+ UserPreference.getInstance(RegisterTwoActivity.this).getUid()
					+ "/phones/" + phone + "/code";
			new Thread() {
				@Override
				public void run() {
					super.run();
					String json = JsonUtil.jsonDataGet(url, "", "");
					// 获取到的验证码信息 为HashMap格式的数据
					haspMap = JsonUtil.getRegisterCertificationCode(json);
					// An empty map counts as failure. The thread only posts messages and never
					// touches views itself.
					if (!haspMap.isEmpty()) {
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			CommonTools.showToast(RegisterTwoActivity.this, "网络连接不可用!");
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
	public void onDestroy() {
		// Stops pending ticks so the handler no longer updates the views after the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	// 捕获返回键的方法
	@Override
	@SuppressWarnings("null")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("count", count);
			intent.putExtras(bundle);
			// Sets the same result as the header's back button, then returns the default handling
			// so back still closes the activity.
			setResult(20, intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
