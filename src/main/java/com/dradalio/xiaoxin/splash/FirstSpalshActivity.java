/*
 * Start screen with two buttons that open the login or the registration screen. While alive it
 * publishes itself in a static field so a later step can close it, and it reports page start and
 * end to analytics on resume and pause.
 */
package com.dradalio.xiaoxin.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 本机还没有登录过的手机号时的入口: 登录或注册。
 */
public class FirstSpalshActivity extends BaseActivity implements View.OnClickListener {

	/** 注册成功后由 RegisterThreeActivity 关闭 */
	public static FirstSpalshActivity instance = null;
	private Button btn_login, btn_register;
	private final String mPageName = "FirstSpalshActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is built, so the reference exists for the whole life of the
		// screen.
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_first_splash);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	@Override
	protected void initView() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Opening the next screen does not finish this one here, so it stays beneath.
			openActivity(LoginActivity.class);
			break;
		case R.id.btn_register:
			openActivity(RegisterOneActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the field; clearing it unconditionally would
		// lose that reference.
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
