/*
 * Logs the host app's user into the watch server and opens the watch screens. loginPrinoTroApp
 * initialises PrinoTroGlobal, remembers the phone and password for getAccount and getPassword, and
 * posts them with an MD5 token. A reply that decodes to a LoginEntity becomes the shared login
 * result. Off the main thread the post runs on one synchronous client, so the returned flag
 * already reflects this reply. On the main thread the post is sent asynchronously, and the flag
 * reflects only earlier logins.
 */
package com.prinotro.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.galverex.mytools.utils.MD5;
import com.galverex.mytools.utils.StringUtils;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.test.WPLTwitterRestClient;
import com.prinotro.www.act.Appstart;
import com.prinotro.www.bean.LoginEntity;

import constant.Constants;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;

/**
 * 应用进入手表部分的入口。
 * loginPrinoTroApp: 用应用的手机号登录手表服务器 (与 Appstart 相同的 /user/login.gz 请求), 结果存在
 * PrinoTroGlobal 里; 在工作线程上调用时同步完成, 在主线程上调用时异步发出, 返回调用时是否已登录。
 * enterPrinoTroApp: 打开 Appstart, 它登录 (用户不存在时注册) 后进入 SlideMenuMain。
 */
public class PrinoTroAppInterface {

	private static final String TAG = "PrinoTroAppInterface";

	private static String account = null;
	private static String password = null;

	private static SyncHttpClient syncClient = null;

	public static boolean loginPrinoTroApp(Context context, String phone, String pwd) {
		PrinoTroGlobal.onInit(context);
		// A null or different phone clears the stored result, so the return value can't report
		// another account's login.
		if (phone == null || !phone.equals(account)) {
			// 换了账号, 旧的登录结果作废
			PrinoTroGlobal.setLoginResult(null);
		}
		account = phone;
		password = pwd;

		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("pwd", pwd);
		// The token is the MD5 of phone, password and a fixed suffix, joined in that order.
		params.add("token", MD5.getMD5(phone + pwd + "YOUR_TOKEN_SALT"));
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Only a 200 with a non-blank body is decoded; an undecodable body leaves the
				// stored result as it was.
				if (statusCode == 200 && !StringUtils.isBlank(responseString)) {
					LoginEntity result = null;
					try {
						result = JSON.decode(responseString, LoginEntity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (result != null) {
						PrinoTroGlobal.setLoginResult(result);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "login onFailure " + statusCode + "," + responseString);
			}
		};
		String url = Constants.SERVER_ADDRESS + "/user/login.gz";
		// Blocking network calls aren't allowed on Android's main thread, hence the asynchronous
		// client there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			WPLTwitterRestClient.post(url, "", "", params, handler);
		} else {
			synchronized (PrinoTroAppInterface.class) {
				if (syncClient == null) {
					syncClient = new SyncHttpClient();
				}
			}
			syncClient.post(url, params, handler);
		}
		return PrinoTroGlobal.getLoginResult() != null;
	}

	public static void enterPrinoTroApp(Context context) {
		Intent intent = new Intent(context, Appstart.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** loginPrinoTroApp 最后用的手机号, Appstart 用它登录 */
	public static String getAccount() {
		return account;
	}

	/** loginPrinoTroApp 最后用的密码 */
	public static String getPassword() {
		return password;
	}
}
