/*
 * Login screen whose flow moves between a worker thread and a UI handler. A click checks phone and
 * password and posts them to the token endpoint on a thread; the handler then gets 6 for a
 * rejected login or 7 with the parsed user. On 7 it stores the account data and starts the chat
 * login, which reports 1 or 2 to the same handler. Only on 1 does it run two further logins and
 * save classes, functions and profile before opening the main screen or the profile completion
 * screen.
 */
package com.dradalio.xiaoxin.splash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.EQCServer;
import com.selravan.kids.UserAgent;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.UserLoginXmppManager;
import com.dradalio.xiaoxin.manager.WeiDuMsgManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.VersionUpgrade;
import com.umeng.analytics.MobclickAgent;
import com.prinotro.www.PrinoTroAppInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面: 手机号和密码换取令牌(与启动页的自动登录相同), 再登录聊天服务器, 然后进入主界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_phone, et_password;
	private Button btn_login;
	private TextView tv_register, tv_forget;
	/**
	 * Kept as fields because the worker thread and the handler read them after onClick returns.
	 */
	private String phoneNo = "";
	private String pwd = "";
	/**
	 * Written by the token thread before message 7 is sent, so afterToken and successafter read
	 * the same user.
	 */
	private User user;
	private final String mPageName = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
	}

	@Override
	protected void initView() {
		// 上次登录的手机号
		et_phone.setText(UserPreference.getInstance(this).getPhoneNo());
		btn_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		// Created here, before any click can start a thread that sends to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 聊天服务器登录成功
					try {
						PrinoTroAppInterface.loginPrinoTroApp(LoginActivity.this, phoneNo, phoneNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the call above throws, since that exception is caught and
					// printed.
					EQCServer.getInstance().login(new UserAgent(phoneNo));
					successafter();
					break;
				case 2:// 聊天服务器登录失败
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(LoginActivity.this, "登录失败，请重新尝试!");
					break;
				case 6:// 手机号或密码错误
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(LoginActivity.this, "手机号或密码错误!");
					break;
				case 7:
					afterToken();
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
		case R.id.btn_login:
			phoneNo = et_phone.getText().toString().trim();
			pwd = et_password.getText().toString().trim();
			if (phoneNo.equals("")) {
				CommonTools.showToast(this, "手机号不能为空!");
				return;
			}
			if (pwd.equals("")) {
				CommonTools.showToast(this, "密码不能为空!");
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(this)) {
				CommonTools.showToast(this, "网络连接不可用!");
				return;
			}
			DialogManager.getInstance().createLoadingDialog(this, "正在登录...").show();
			javaLogin();
			break;
		case R.id.tv_register:
			openActivity(RegisterOneActivity.class);
			break;
		case R.id.tv_forget:
			openActivity(FindPwdOneActivity.class);
			break;
		default:
			break;
		}
	}

	/** 换取令牌, 与 SplashActivity.javaLogin 的请求相同 */
	private void javaLogin() {
		final JSONObject object = new JSONObject();
		try {
			object.put("phoneNumber", phoneNo);
			object.put("password", pwd);
			object.put("deviceToken", "");
			// Four comma-joined parts: platform, OS release, device model and app version name.
			object.put("deviceType", "Android," + Build.VERSION.RELEASE + "," + Build.MODEL + ","
					+ VersionUpgrade.getVersionName(this));
			object.put("appName", "e-xiaoxin");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String url = Global.UrlApiFunction + "api/v2/users/tokens";
		new Thread() {
			public void run() {
				String data = JsonUtil.jsonDataPostAppFind(object.toString(), url, null, null);
				Message msg = mHandler.obtainMessage();
				// 少于 10 个字符的回复是状态码: 登录失败
				if (data.length() < 10) {
					msg.what = 6;
				} else {
					user = JsonUtil.getLoginJson(data);
					msg.what = 7;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 保存令牌和用户, 读入未读消息数, 再登录聊天服务器(同启动页的消息 7) */
	private void afterToken() {
		UserPreference pref = UserPreference.getInstance(this);
		pref.storeToken(user.accessToken);
		pref.storeUserName(user.fullName);
		// Reset here so the sum below starts from zero.
		Global.msg_Count = 0;
		// A different account clears the pending count and stored friend list; for the same
		// account the stored count moves into Global.count and is zeroed in storage.
		if (!pref.getUid().equals(user.userId)) {
			pref.storeNewCode(0);
			pref.storeFriendUids("");
			Global.count = 0;
		} else {
			Global.count = pref.getNewCode();
			pref.storeNewCode(0);
		}
		pref.storeUid(user.userId);
		pref.storePhoneNo(phoneNo);
		pref.storePassword(pwd);
		// Stored unread counts per conversation are summed into msg_Count and then deleted from
		// the table, so afterwards they live only in Global.UpdateMsg; e.g. counts 2 and 3 give 5.
		Global.UpdateMsg = WeiDuMsgManager.getInstance(this).getAllWeiDuMsgList(user.userId);
		for (Map.Entry<String, Integer> entry : Global.UpdateMsg.entrySet()) {
			Global.msg_Count = Global.msg_Count + entry.getValue();
		}
		WeiDuMsgManager.getInstance(this).deleteAll(user.userId);
		if (user.time != null && !user.time.equals("")) {
			try {
				// Global.date becomes server time minus device time in milliseconds, e.g. 5000 for
				// a server 5 s ahead; on a parse error the previous value is kept and still
				// stored.
				Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(user.time);
				Global.date = d1.getTime() - new Date().getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pref.storeServerTime(Global.date);
		Global.contacts.clear();
		// The chat login answers through mHandler with message 1 or 2.
		new UserLoginXmppManager(this).userLogin(mHandler, this, user.userId, "XMPP_PASSWORD_PLACEHOLDER");
	}

	/** 保存班级、功能和本人资料(同启动页的 successafter), 然后进入主界面或补全地区 */
	private void successafter() {
		// Stored circles are replaced only when the server sent some, so an empty list keeps the
		// old rows.
		if (user.loginCircles != null && user.loginCircles.size() != 0) {
			LoginCircleListManager.getInstance(this).deleteLoginCircle(user.userId);
			LoginCircleListManager.getInstance(this).insertAllLoginCircles(user.loginCircles, user.userId);
		}
		// Any teacher entry makes the role teacher, else parent; the foot role flag is 1 whenever
		// a parent entry exists.
		user.totalRole = user.teacherInfos.size() != 0 ? "教师" : "家长";
		UserPreference.getInstance(this).storeFootRole(user.parentInfos.size() != 0 ? "1" : "0");
		ArrayList<Clazz> clazzs = new ArrayList<Clazz>(user.parentInfos);
		clazzs.addAll(user.teacherInfos);
		// The full list, duplicates included, goes to the table; only the in-memory copy is
		// deduplicated below.
		ClazzListManager.getInstance(this).deleteClazzs(user.userId, "1");
		ClazzListManager.getInstance(this).insertAllClazzs(clazzs, user.userId, "1");
		// 同一班级只留第一条
		for (int i = 0; i < clazzs.size() - 1; i++) {
			for (int j = clazzs.size() - 1; j > i; j--) {
				if (clazzs.get(j).classId.equals(clazzs.get(i).classId)) {
					clazzs.remove(j);
				}
			}
		}
		Global.clazzs = clazzs;
		for (int i = 0; i < clazzs.size(); i++) {
			Global.cHashMap.put(clazzs.get(i).classId, clazzs.get(i));
		}
		// No class at all marks the user as a guest (1), and that flag is also passed when storing
		// functions.
		int youke = clazzs.size() == 0 ? 1 : 0;
		UserPreference.getInstance(this).storeYouKe(String.valueOf(youke));
		if (user.functions != null && user.functions.size() != 0) {
			FunctionListManager.getInstance(this).deleteFunctions(user.userId);
			FunctionListManager.getInstance(this).insertAllFunctions(user.functions, user.userId, youke);
		}
		// Delete then insert replaces the user's own contact row with the fresh profile.
		UserInfoManager.getInstance(this).deleteSingleContact(user.userId, user.userId, "1");
		UserInfoManager.getInstance(this).insertOneContact(user, user.userId, "1");
		UserPreference.getInstance(this).storeAvatar(user.userImageUrl);
		UserPreference.getInstance(this).storeRole(user.totalRole);
		UserPreference.getInstance(this).storeAutoLogin(1);
		DialogManager.getInstance().cancelDialog();
		// A provinceId that is null, empty or the text "null" leads to the completion screen.
		if (user.provinceId != null && !user.provinceId.equals("null") && !user.provinceId.equals("")) {
			openActivity(IndexActivity.class);
		} else {
			// 信息补全界面
			Intent intent = new Intent(this, CompleteInfoActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
		// Finishing after either branch keeps the login screen off the back stack.
		finish();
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
