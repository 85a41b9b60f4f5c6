/*
 * First registration step: the entered phone number is looked up on a worker thread and the parsed
 * map is kept in haspMap. The handler then turns away an already registered number, or stores the
 * existed flag and user id and opens the code step with the phone and a count of 90. The screen
 * keeps a static reference to itself while alive.
 */
package com.dradalio.xiaoxin.splash;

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
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 注册第一步: 填写手机号。已注册的手机号不能再注册; 否则去短信验证(RegisterTwoActivity)。
 */
public class RegisterOneActivity extends BaseActivity implements View.OnClickListener {

	/** 注册成功后由 RegisterThreeActivity 关闭 */
	public static RegisterOneActivity instance = null;
	private Button btn_next, close;
	private EditText phonenum;
	private HeaderLayout headerLayout;
	private String phone = "";
	/**
	 * Written by the lookup thread before it signals the handler, which reads registered, existed
	 * and userId from it.
	 */
	private HashMap<String, String> haspMap = null;
	private final String mPageName = "RegisterOneActivity";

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
		// The header's top row is given the full screen width in pixels, with its height wrapping
		// its content.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("注册");
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog is dismissed for every reply, before the case is chosen.
				DialogManager.getInstance().cancelDialog();
				switch (msg.what) {
				case 1:
					// Comparing against the literal also means a missing key does not count as
					// registered.
					if ("true".equals(haspMap.get("registered"))) {
						CommonTools.showToast(RegisterOneActivity.this, "该手机号已注册，请直接登录");
						// Returns without opening the next step, leaving the user on this screen.
						return;
					}
					// existed 为 "true" 时账号已由学校建立, 第三步只设密码
					UserPreference.getInstance(RegisterOneActivity.this).storeIsIn(haspMap.get("existed"));
					UserPreference.getInstance(RegisterOneActivity.this).storeUid(haspMap.get("userId"));
					Intent intent = new Intent(RegisterOneActivity.this, RegisterTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone);
					bundle.putInt("count", 90);
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2:
					CommonTools.showToast(RegisterOneActivity.this, "请求失败，请重新尝试!");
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
		case R.id.close:
			// The close button only clears the typed number.
			phonenum.setText("");
			break;
		case R.id.btn_next:
			phone = phonenum.getText().toString().trim();
			if (phone.equals("")) {
				CommonTools.showToast(this, "手机号不能为空!");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(this)) {
				CommonTools.showToast(this, "网络连接不可用!");
				return;
			}
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			// The trimmed number is used as the last path segment.
			final String url = Global.UrlApi + "api/v2/phones/" + phone;
			new Thread() {
				public void run() {
					// An empty map, however the lookup failed, is reported as message 2; any
					// non-empty map counts as a reply.
					haspMap = JsonUtil.getRegisterCertification(JsonUtil.jsonDataGet(url, null, null));
					mHandler.sendEmptyMessage(haspMap.isEmpty() ? 2 : 1);
				}
			}.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the field only if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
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
