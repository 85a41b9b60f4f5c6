/*
 * Third registration screen: it collects and confirms a password and, when the stored is-in flag
 * is "false", a user name and area, then posts them with the phone number and code passed in the
 * starting Intent's extras. initView reads those extras and the flag, which picks both the visible
 * fields and the endpoint, and registers a receiver that fills in the area ids. A submit click
 * runs verify and then sends the JSON request. A 201 response starts registerTongzhuo, whose
 * worker thread messages mHandler, which saves the phone and password, opens the login screen and
 * finishes this and the earlier registration screens.
 */
package com.dradalio.xiaoxin.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.myself.RegAreaActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThreeActivity extends BaseActivity implements View.OnClickListener {
	private String phone = "";
	private String codeNum = "";
	private EditText pswone,pswtwo,username_bg;
	private Button btn_submit, btn_pass, close_one, close_two, close_three;
	private HeaderLayout headerLayout;
	private TextView xxclause, usenametitle, tutoring_scope_edittext;
	private RelativeLayout area,rl_username;
	private String username = "";
	private Boolean flag = false;// 为true时表示未同意服务条款
	private String onepsw = "";
	private String twopsw = "";
	private String state = "";
	private String selarea = "";
	private String puuid="";
	private String cuuid="";
	private String quuid="";
	private String name="";
	/**
	 * Read from UserPreference in initView; only the exact string "false" selects the new-user
	 * path with name and area, and any other value, including this default, selects the
	 * existing-user path.
	 */
	private String isin="-1";
	private CSBService csbService;
	/**
	 * Kept in a field so initView registers it at most once and onDestroy can unregister and clear
	 * it.
	 */
	MyBroadcast broadcastReceiver = null;
	private final String mPageName = "RegisterThreeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_psw);
		// Views must be looked up before initView, which sets their visibility and listeners.
		findViewById();
		initView();

		// Created on the main thread in onCreate, so messages posted by the registerTongzhuo
		// worker are handled on the UI thread; what 0 is the only case acted on and marks the end
		// of a successful registration.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Closes the loading dialog opened on submit, which stays up through both the
					// HTTP call and the worker thread.
					DialogManager.getInstance().cancelDialog();
					// 存储用户名
					UserPreference.getInstance(RegisterThreeActivity.this).storePhoneNo(phone);
					// 保存密码
					UserPreference.getInstance(RegisterThreeActivity.this).storePassword(twopsw);
					// Clears any stored avatar so the login screen starts without a previous one.
					UserPreference.getInstance(RegisterThreeActivity.this).storeAvatar("");
					Intent intent = new Intent(RegisterThreeActivity.this,LoginActivity.class);
					startActivity(intent);
					// Earlier registration steps and the splash screen are finished through their
					// static instance fields, each only if set, so going back from login does not
					// re-enter the flow.
					if (RegisterOneActivity.instance != null) {
						RegisterOneActivity.instance.finish();
					}
					if (RegisterTwoActivity.instance != null) {
						RegisterTwoActivity.instance.finish();
					}
					if (FirstSpalshActivity.instance != null) {
						FirstSpalshActivity.instance.finish();
					}
					finish();
					CommonTools.showToast(RegisterThreeActivity.this, "注册成功!");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		xxclause = (TextView) findViewById(R.id.xxclause);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		pswone = (EditText) findViewById(R.id.pswone);
		pswtwo = (EditText) findViewById(R.id.pswtwo);
		username_bg=(EditText)findViewById(R.id.username);
		usenametitle=(TextView) findViewById(R.id.usernametitle);
		rl_username=(RelativeLayout) findViewById(R.id.username_bg);
		close_one = (Button) findViewById(R.id.close_one);
		close_two = (Button) findViewById(R.id.close_two);
		close_three = (Button) findViewById(R.id.close_three);
		area=(RelativeLayout) findViewById(R.id.area);
		tutoring_scope_edittext=(TextView) findViewById(R.id.tutoring_scope_edittext);
		// The header's top bar is stretched to the full screen width in pixels, read from the
		// default display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("设置密码");
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		isin=UserPreference.getInstance(RegisterThreeActivity.this).getIsIn();
		// The name field, its label, its container and the area picker are shown only for new
		// users, and the area row gets its click listener only in this branch.
		if (isin.equals("false")) {
			area.setVisibility(View.VISIBLE);
			tutoring_scope_edittext.setVisibility(View.VISIBLE);
			username_bg.setVisibility(View.VISIBLE);
			usenametitle.setVisibility(View.VISIBLE);
			rl_username.setVisibility(View.VISIBLE);
			area.setOnClickListener(this);
		}else{
			area.setVisibility(View.GONE);
			tutoring_scope_edittext.setVisibility(View.GONE);
			username_bg.setVisibility(View.GONE);
			usenametitle.setVisibility(View.GONE);
			rl_username.setVisibility(View.GONE);
		}
		btn_pass.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		xxclause.setOnClickListener(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.RegQu");
		// The null check stops a second call from registering another receiver for the com.RegQu
		// action.
		if(broadcastReceiver==null){
			broadcastReceiver=new MyBroadcast();
			registerReceiver(broadcastReceiver, filter);
		}
		// Expects the previous step to supply extras with phone and codeNum; both are sent
		// unchanged in either request.
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		codeNum = bundle.getString("codeNum");
		csbService=new CSBService();
		close_three.setOnClickListener(this);
		close_two.setOnClickListener(this);
		close_one.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Fields are read again on every submit so verify checks the current text; spaces
			// anywhere in the user name are removed, not just at the ends.
			onepsw = pswone.getText().toString().trim();
			twopsw = pswtwo.getText().toString().trim();
			selarea = tutoring_scope_edittext.getText().toString().trim();
			username=username_bg.getText().toString().trim().replace(" ", "");
			if (verify()) {
				if(isin.equals("false")){
					// If nothing is left after Utils.filterEmoji and trim, the name is rejected
					// with the no-emoji toast; this runs after verify has already accepted the
					// name as non-empty.
					String usernamecom=Utils.filterEmoji(username).trim();
					if(usernamecom.length()==0){
						CommonTools.showToast(this, "暂不支持表情输入!");
						return;
					}
				}

				if (NetworkUtils.isNetworkAvailable(RegisterThreeActivity.this)) {
					if(isin.equals("false")){
						DialogManager.getInstance().createLoadingDialog(RegisterThreeActivity.this,"正在注册中...").show();
						// New-user request: it sends name, password, code, phone and the province,
						// city and district ids set by MyBroadcast, which stay empty strings until
						// a broadcast arrives.
						String api = Global.UrlApi + "api/v2/users";

						JSONObject obj = new JSONObject();
						try {
							obj.put("userId",UserPreference.getInstance(RegisterThreeActivity.this).getUid());
							obj.put("fullName", username);
							obj.put("password", onepsw);
							obj.put("verifyCode", codeNum);
							obj.put("phoneNumber", phone);
							obj.put("provinceId",puuid);
							obj.put("cityId",cuuid);
							obj.put("districtId",quuid);
							// addHeader sets headers on the shared client from
							// AsyncHttpClientTools, so they go out with this request and with
							// later requests made through that client.
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(RegisterThreeActivity.this).getUid());
							Header[] headers={new BasicHeader("Host","api.service.example")};
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(RegisterThreeActivity.this,api,headers,new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler() {

								@SuppressWarnings("deprecation")
								@Override
								public void onFailure(int statusCode,Header[] headers, Throwable error,String content) {
									super.onFailure(statusCode, headers, error, content);
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册!");
								}
								@SuppressWarnings("deprecation")
								@Override
								public void onSuccess(int statusCode,Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									// Only 201 counts as success; any other status reaching
									// onSuccess closes the dialog and shows the same failure toast
									// as onFailure.
									if(statusCode==201){
										registerTongzhuo();
									}else{
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册!");
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						DialogManager.getInstance().createLoadingDialog(RegisterThreeActivity.this,"正在注册中...").show();
						// Existing-user request: it sends no name or area, and it adds the stored
						// AccessToken header instead of the Source header.
						String api = Global.UrlApi + "api/v2/existedusers";

						JSONObject obj = new JSONObject();
						try {
							obj.put("userId",UserPreference.getInstance(RegisterThreeActivity.this).getUid());
							obj.put("password", onepsw);
							obj.put("verifyCode", codeNum);
							obj.put("phoneNumber", phone);
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(RegisterThreeActivity.this).getToken());
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(RegisterThreeActivity.this).getUid());
							Header[] headers={new BasicHeader("Host","api.service.example")};
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(RegisterThreeActivity.this,api,headers,new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler() {

								@SuppressWarnings("deprecation")
								@Override
								public void onFailure(int statusCode,Header[] headers, Throwable error,String content) {
									super.onFailure(statusCode, headers, error, content);
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册!");
								}
								@SuppressWarnings("deprecation")
								@Override
								public void onSuccess(int statusCode,Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									// Same rule as the new-user path: 201 leads to
									// registerTongzhuo, and anything else is a failure.
									if(statusCode==201){
										registerTongzhuo();
									}else{
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(RegisterThreeActivity.this, "对不起，注册失败请重新注册!");
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					CommonTools.showToast(RegisterThreeActivity.this,"网络连接不可用!");
				}
			}
			break;
		case R.id.close_one:
			pswone.setText("");
			break;
		case R.id.close_two:
			pswtwo.setText("");
			break;
		case R.id.close_three:
			username_bg.setText("");
			break;
		case R.id.btn_pass:
			// flag starts false, so the first tap sets it true and verify then refuses submit
			// until a second tap sets it back.
			if (flag) {
				btn_pass.setBackgroundResource(R.drawable.agree_down);
				flag = false;
			} else {
				btn_pass.setBackgroundResource(R.drawable.agree);
				flag = true;
			}
			break;
		case R.id.area:
			// Hides the keyboard before opening RegAreaActivity; because it is started without a
			// result, the area fields are filled only by MyBroadcast.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
			Intent areaIntent=new Intent(RegisterThreeActivity.this,RegAreaActivity.class);
			startActivity(areaIntent);
			break;
		case R.id.xxclause:
			Intent intent = new Intent(RegisterThreeActivity.this,DetailNewsActivity.class);
			Bundle bundle = new Bundle();
			// Opens the service terms page under Global.UrlApi in DetailNewsActivity, with an
			// empty picture URL.
			bundle.putString("url", Global.UrlApi + "data/file/termofservice.html");
			bundle.putString("title","校信服务条款");
			bundle.putString("picurl","");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initView and clears the field so the null check
		// there stays consistent.
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver=null;
		}
	}

	/**
	 * Runs the CSBService call off the UI thread with a key made from the stored uid by MD5, then
	 * posts what 0 to mHandler with the returned data in msg.obj, whatever that data is.
	 */
	private void registerTongzhuo(){
		new Thread(){
			public void run(){
				super.run();
				String uid =UserPreference.getInstance(RegisterThreeActivity.this).getUid();
				String key=RegisterThreeActivity.MD5(uid);
				String data= csbService.getTongzhuoRegister(key);
				Message msg=mHandler.obtainMessage();
				msg.what=0;
				msg.obj=data;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns 16 lowercase hex characters: the 32-character hex form of the MD5 digest of the
	 * string's default-charset bytes, cut to characters 8 through 23, which are digest bytes 4 to
	 * 11. It returns an empty string if MD5 is unavailable.
	 */
	private static String MD5(String sourceStr) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for ( int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so -1 becomes 255 and prints as ff; values below 16 get a
				// leading zero, so 10 prints as 0a, which keeps two characters per byte.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
			// substring(8,24) replaces the full string assigned on the line before.
			result = buf.toString().substring(8,24);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/** 验证输入的信息 **/
	public boolean verify() {
		// Checks run in order, and only the first failure is shown as a toast; the result is true
		// only when every check passes.
		boolean valid = false;
		if ("".equals(onepsw)) {
			CommonTools.showToast(RegisterThreeActivity.this, "请输入你要设置的密码!");
		} else if ("".equals(twopsw)) {
			CommonTools.showToast(RegisterThreeActivity.this, "确认密码不能为空!");
		} else if(6 <=onepsw.length() && 16 >=onepsw.length()){
			if (!twopsw.equals(onepsw)) {
				CommonTools.showToast(RegisterThreeActivity.this, "两次输入的密码不一致!");
			} else if (flag) {
				CommonTools.showToast(RegisterThreeActivity.this,"请确认已读校信条款服务!");
			} else {
				// Name and area are required only on the new-user path; selarea is the text
				// MyBroadcast put in the area view.
				if(isin.equals("false")){
					if("".equals(username)){
						CommonTools.showToast(RegisterThreeActivity.this, "请输入您的用户名!");
						return valid;
					}else if("".equals(selarea)){
						CommonTools.showToast(RegisterThreeActivity.this, "请选择所在地区!");
						return valid;
					}
				}
				valid = true;
			}
		}else{
			CommonTools.showToast(RegisterThreeActivity.this, "密码长度只能是6-16位!");
		}
		return valid;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}

	public class MyBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the province, city and district ids and the area name from the broadcast
			// extras, then shows the name, which submit later reads back as selarea.
			puuid= intent.getExtras().getString("puuid");
			cuuid=intent.getExtras().getString("cuuid");
			quuid=intent.getExtras().getString("quuid");
			name=intent.getExtras().getString("name");
			tutoring_scope_edittext.setText(name);
		}
	}
}
