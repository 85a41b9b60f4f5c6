/*
 * Collects a province, city and district choice and saves it to the user's server record. Each
 * level is picked in its own screen, under request codes 11, 12 and 13. onActivityResult stores
 * the returned id and name and clears every level below the one just picked. On submit, verify
 * checks all three ids and updateAddress sends a PUT. On a 204 reply the local user record is
 * updated, flag is set and the index screen opens. If the page is destroyed while flag is still
 * false, onDestroy logs the user out, stops the services and XMPP connection, and then kills the
 * process through mHandler.
 */
package com.dradalio.xiaoxin.splash;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.WeiDuMsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.myself.SettingPersonInfosActivity;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人省市区信息
 * 
 */
public class CompleteInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private HeaderLayout headerLayout;
	RelativeLayout province_layout;
	RelativeLayout city_layout;
	RelativeLayout qu_layout;

	TextView provinceName;
	TextView cityName;
	TextView quName;

	Button submit;
	User user;
	SettingPersonInfosActivity.MyBroadcast broadcastReceiver = null;
	/**
	 * Ids and names of the three chosen levels; an empty string means that level is not chosen
	 * yet, and the three ids are sent as provinceId, cityId and districtId.
	 */
	private String puuid = "";
	private String cuuid = "";
	private String quuid = "";
	private String puuname = "";
	private String cuuname = "";
	private String quuname = "";

	/**
	 * 当前页面的界面名称，用于页面监控
	 */
	private final String mPageName = "CompleteInfoActivity";
	/**
	 * Becomes true only after a 204 save; onDestroy reads it to decide whether leaving this page
	 * logs out and ends the process.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.areainformation);
		findViewById();
		initView();
		// Message 1 comes only from the teardown thread in onDestroy, so the analytics kill
		// record, app exit and process kill run on the main thread after XMPP is disconnected.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					// 进行友盟停用统计
					MobclickAgent.onKillProcess(CompleteInfoActivity.this);
					AppManager.getInstance().AppExit(getApplication());
					android.os.Process.killProcess(android.os.Process.myPid());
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
		headerLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's top bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("完善省市区");

		province_layout = (RelativeLayout) findViewById(R.id.province_layout);
		city_layout = (RelativeLayout) findViewById(R.id.city_layout);
		qu_layout = (RelativeLayout) findViewById(R.id.qu_layout);

		provinceName = (TextView) findViewById(R.id.provincename);
		cityName = (TextView) findViewById(R.id.cityname);
		quName = (TextView) findViewById(R.id.quname);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	protected void initView() {
		// updateAddress reads userId and fullName from this extra, so the page needs a User under
		// "user" before submit can work.
		user = (User) getIntent().getSerializableExtra("user");
		province_layout.setOnClickListener(this);
		city_layout.setOnClickListener(this);
		qu_layout.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * 更新用户省市区信息
	 */
	private void updateAddress() {
		// verify shows a toast for the first missing level and stops the update before any dialog
		// or request.
		if (verify()) {
			if (NetworkUtils.isNetworkAvailable(CompleteInfoActivity.this)) {
				DialogManager.getInstance()
						.createLoadingDialog(CompleteInfoActivity.this,
								"正在提交中...").show();
				// The user id from the intent extra selects which server record the PUT replaces.
				String url = Global.UrlApi + "api/v2/users/" + user.userId;
				JSONObject obj = new JSONObject();
				try {
					obj.put("provinceId", puuid);
					obj.put("cityId", cuuid);
					obj.put("districtId", quuid);
					obj.put("fullName", user.fullName);
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("AccessToken", UserPreference
							.getInstance(this).getToken());
					client.addHeader("Uid", UserPreference.getInstance(this)
							.getUid());
					// Every request from this page carries this fixed Host header in addition to
					// the token and uid headers added above.
					Header[] headers = new Header[] { new BasicHeader("Host",
							"api.school-app.example") };
					// The JSON body goes out as UTF-8 with an explicit content type; the two
					// callbacks below run after the reply arrives.
					client.put(CompleteInfoActivity.this, url, headers,
							new StringEntity(obj.toString(), "utf-8"),
							"application/json;charset=utf-8",
							new AsyncHttpResponseHandler() {

								@Deprecated
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										String content) {
									super.onFailure(statusCode, headers, error,
											content);
									DialogManager.getInstance().cancelDialog();
									CommonTools
											.showToast(
													CompleteInfoActivity.this,
													R.string.updatefail);
								}

								@Deprecated
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									super.onSuccess(statusCode, headers,
											content);
									DialogManager.getInstance().cancelDialog();
									// Only 204 counts as saved; any other success status just
									// closes the dialog and leaves the page open.
									if (statusCode == 204) {
										CommonTools
												.showToast(
														CompleteInfoActivity.this,
														R.string.updatesucess);
										// Mirrors the saved ids and names into the local user
										// record, with "1" as the last argument.
										UserInfoManager
												.getInstance(
														CompleteInfoActivity.this)
												.updateUserAddress(
														user.userId,
														puuname, puuid,
														cuuname, cuuid,
														quuname, quuid, "1");
										// flag must be set before finish so that onDestroy skips
										// the logout teardown.
										flag = true;
										openActivity(IndexActivity.class);
										finish();
									}
								}

							});
				} catch (JSONException e) {
					// Failures while building the body or starting the request are only logged; no
					// toast is shown.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(CompleteInfoActivity.this,
						getResources().getString(R.string.useless_network),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks province, then city, then district, and returns true only when all three are
	 * non-empty and non-null; with province and city set but district empty it shows "请填写区!" and
	 * returns false.
	 */
	public boolean verify() {
		boolean result = false;
		if (!"".equals(puuid) && puuid != null) {
			if (!"".equals(cuuid) && cuuid != null) {
				if (!"".equals(quuid) && quuid != null) {
					result = true;
				} else {
					CommonTools.showToast(CompleteInfoActivity.this, "请填写区!");
				}
			} else {
				CommonTools.showToast(CompleteInfoActivity.this, "请填写市!");
			}
		} else {
			CommonTools.showToast(CompleteInfoActivity.this, "请填写省!");
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reached when the page closes without a successful save, for example when the user backs
		// out.
		if (!flag) {

			// 清除通知栏中所有通知
			String ns = Context.NOTIFICATION_SERVICE;// 获取一个通知管理器
			// Clears every notification this app has posted before the app shuts down.
			NotificationManager mgr = (NotificationManager) getSystemService(ns);
			mgr.cancelAll();
			// 未完善信息而退出时，写入未读消息记录
			WeiDuMsgManager.getInstance(this).insertAllWeiDuMsg(
					Global.UpdateMsg, UserPreference.getInstance(this).getUid());
			// 记录用户下次不再自动登录，所以下次还需输入密码才能进入应用
			UserPreference.getInstance(this).storeAutoLogin(0);

			// Turns off auto-login just above, so the next start asks for the password;
			// Global.count is stored here too.
			UserPreference.getInstance(this).storeNewCode(Global.count);

			// Resets the in-memory message count and stops both background services before the
			// network teardown.
			Global.msg_Count = 0;
			EXXApplication.stopService();

			stopService(EXXApplication.getInstance().getMsgService());
			// Runs off the main thread because it uses the network. An unavailable presence is
			// sent only when a connection exists and is connected. Message 1 is sent on both the
			// normal and the exception path, so the process ends even if the teardown throws.
			new Thread() {
				public void run() {
					super.run();
					try {
						Presence presence = new Presence(Presence.Type.unavailable);
						if (XmppConnectionManager.getInstance().getConnection() != null) {
							if (XmppConnectionManager.getInstance()
									.getConnection().isConnected()) {
								XmppConnectionManager.getInstance()
										.getConnection()
										.sendPacket(presence);
							}
						}
						XmppConnectionManager.getInstance().disconnect();

						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			updateAddress();
			break;
		case R.id.province_layout:
			// The province picker needs no input; its result comes back under request code 11.
			Intent intent = new Intent(CompleteInfoActivity.this,
					SplashAreaActivity.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.city_layout:
			// The city picker needs the chosen province id, passed as "uuid"; without it only a
			// toast is shown.
			if (!puuid.equals("")) {
				Intent intent1 = new Intent(CompleteInfoActivity.this,
						SplashCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uuid", puuid);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, 12);
			} else {
				CommonTools.showToast(CompleteInfoActivity.this, "请先填写省");
			}
			break;
		case R.id.qu_layout:
			// The district picker needs both the province and city ids; a missing one shows its
			// toast and returns before any intent is built.
			if (puuid.equals("")) {
				CommonTools.showToast(CompleteInfoActivity.this, "请先填写省");
				return;
			} else {
				if (cuuid.equals("")) {
					CommonTools.showToast(CompleteInfoActivity.this, "请先填写市");
					return;
				}
			}

			Intent intent2 = new Intent(this, SplashQuActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putString("puuid", puuid);
			bundle1.putString("cuuid", cuuid);
			intent2.putExtras(bundle1);
			startActivityForResult(intent2, 13);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picking a higher level resets the levels below it. A new province clears city and
		// district, and a new city clears district, so a stale lower choice can't be submitted
		// under a different parent. A null intent leaves the current choice unchanged.
		switch (requestCode) {
		case 11:
			if (data != null) {
				puuid = data.getStringExtra("provinceid");
				puuname = data.getStringExtra("provincename");
				provinceName.setText(puuname);
				cityName.setText("");
				cuuid = "";
				cuuname = "";
				quName.setText("");
				quuid = "";
				quuname = "";

			}
			break;
		case 12:
			if (data != null) {
				cuuid = data.getStringExtra("cityid");
				cuuname = data.getStringExtra("cityname");
				cityName.setText(cuuname);
				quName.setText("");
				quuid = "";
				quuname = "";
			}
			break;
		case 13:
			if (data != null) {
				quuid = data.getStringExtra("quid");
				quuname = data.getStringExtra("quname");
				quName.setText(quuname);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page-start and page-end calls are paired across onResume and onPause and share
		// mPageName.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
