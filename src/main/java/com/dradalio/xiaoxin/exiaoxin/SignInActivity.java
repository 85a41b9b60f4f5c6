/*
 * Shows a daily sign-in screen: on creation it loads the user's sign-in summary from the server
 * and fills the counters, reward tiers and rules text, then lets the user sign in when the server
 * allows it. Both network calls post an empty JSON body through the shared async HTTP client after
 * attaching the stored uid and token as headers, and their callbacks update views directly. signIn
 * and flag carry state from the load to the sign-in step. Analytics page tracking is paired in
 * onResume and onPause.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.SignIn;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private ImageView btn_close;
	private TextView continuous_sign_count;// 连续签到
	private TextView month_sign_count;// 当月签到

	private TextView tv_one;
	private TextView tv_three;

	private TextView sign_in_0;// 1,2,3,4,5天
	private TextView sign_in_1;// 1,2,3,4,5天
	private TextView sign_in_2;// 1,2,3,4,5天
	private TextView sign_in_3;// 1,2,3,4,5天
	private TextView sign_in_4;// 1,2,3,4,5天
	/**
	 * Holds the monthly total reward score, not a sixth continuous tier.
	 */
	private TextView sign_in_5;

	/**
	 * Labels paired with sign_in_0 to sign_in_5: the first five show continuous-day thresholds,
	 * the last the monthly total days.
	 */
	private TextView countinue_0;
	private TextView countinue_1;
	private TextView countinue_2;
	private TextView countinue_3;
	private TextView countinue_4;
	private TextView countinue_5;

	private TextView sign_in_btn;
	private final String mPageName = "SignInActivity";
	/**
	 * Filled from UserPreference in initView and sent as request headers; empty until then.
	 */
	private String uid = "";
	private String token = "";

	/**
	 * Summary from the load request, set only in its success callback and read again by signin's
	 * callback to advance both counters.
	 */
	private SignIn signIn;
	/**
	 * Becomes true only when a loaded summary has operFlag "0", so signIn is non-null whenever
	 * signin runs; a successful sign-in sets it back to false.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_sign_in);
		// Views must be bound before initView starts the load, because the response callbacks
		// write straight into these fields.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_close = (ImageView) findViewById(R.id.btn_close);
		continuous_sign_count = (TextView) findViewById(R.id.continuous_sign_count);// 连续签到
		month_sign_count = (TextView) findViewById(R.id.month_sign_count);// 当月签到

		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_three = (TextView) findViewById(R.id.tv_three);

		sign_in_0 = (TextView) findViewById(R.id.sign_in_0);
		sign_in_1 = (TextView) findViewById(R.id.sign_in_1);
		sign_in_2 = (TextView) findViewById(R.id.sign_in_2);

		sign_in_3 = (TextView) findViewById(R.id.sign_in_3);
		sign_in_4 = (TextView) findViewById(R.id.sign_in_4);
		sign_in_5 = (TextView) findViewById(R.id.sign_in_5);

		countinue_0 = (TextView) findViewById(R.id.countinue_0);
		countinue_1 = (TextView) findViewById(R.id.countinue_1);
		countinue_2 = (TextView) findViewById(R.id.countinue_2);

		countinue_3 = (TextView) findViewById(R.id.countinue_3);
		countinue_4 = (TextView) findViewById(R.id.countinue_4);
		countinue_5 = (TextView) findViewById(R.id.countinue_5);

		sign_in_btn = (TextView) findViewById(R.id.sign_in_btn);
		/* 设置点击事件 */
		sign_in_btn.setOnClickListener(this);
		btn_close.setOnClickListener(this);

	}

	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();
		token = UserPreference.getInstance(this).getToken();
		getSignIndata();
	}

	private void getSignIndata() {
		// Without a network the button is marked unavailable and flag stays false, so taps do
		// nothing.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
				String url = Global.TestApi + "api/v2/pointdetail/search";// 测试服务器
				String tokenHaeder = "AccessToken";
				Header[] headers;
				// Headers are added to the client held by AsyncHttpClientTools, so they are sent
				// with that client's requests, not only this one.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(tokenHaeder, token);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				JSONObject obj = new JSONObject();
				headers = new Header[] { new BasicHeader("host", "api.service.example") };
				// The body is an empty JSON object, so the user is identified to the request only
				// through the headers.
				StringEntity entity = new StringEntity(obj.toString(), "utf-8");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, url, headers, entity, "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										try {
											signIn = JsonUtil.getSignIn(content);
											if (signIn != null) {

												continuous_sign_count.setText(signIn.continuecount);// 连续签到
												month_sign_count.setText(signIn.totalcount);// 当月签到
												// Both strings are comma-separated and need at least
												// five entries: "5,10,15,20,25" fills sign_in_0 to
												// sign_in_4 with 5 through 25. Fewer entries or a
												// null field throw, and the catch below shows the
												// unavailable text.
												String[] continuescore = signIn.continuescore.split(",");// 连续奖励积分
												String[] continuedays = signIn.continuedays.split(",");// 连续天

												sign_in_0.setText(continuescore[0]);
												sign_in_1.setText(continuescore[1]);
												sign_in_2.setText(continuescore[2]);

												sign_in_3.setText(continuescore[3]);
												sign_in_4.setText(continuescore[4]);
												sign_in_5.setText(signIn.totalscore);

												countinue_0.setText("连续" + continuedays[0] + "天");
												countinue_1.setText("连续" + continuedays[1] + "天");
												countinue_2.setText("连续" + continuedays[2] + "天");

												countinue_3.setText("连续" + continuedays[3] + "天");
												countinue_4.setText("连续" + continuedays[4] + "天");
												countinue_5.setText("累计" + signIn.totaldays + "天");

												tv_one.setText("1.每日签到奖励" + signIn.basicscore + "点积分");
												tv_three.setText("3.当月累计签到满" + signIn.totaldays + "天，额外获得"
														+ signIn.totalscore + "积分");

												// Any other operFlag leaves flag false and the
												// button text and background as the layout set them.
												if ("0".equals(signIn.operFlag)) {// 可以签到
													flag = true;
													sign_in_btn.setText("我要签到");
													sign_in_btn.setBackgroundResource(R.drawable.sign_in_button_bg);
												}
											} else {
												sign_in_btn.setText("暂时无法签到");
											}
											DialogManager.getInstance().cancelDialog();
										} catch (Exception e) {
											sign_in_btn.setText("暂时无法签到");
											DialogManager.getInstance().cancelDialog();
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Throwable error, String content) {
										super.onFailure(statusCode, error, content);
										sign_in_btn.setText("暂时无法签到");
										DialogManager.getInstance().cancelDialog();
									}
								});
			} catch (Exception e) {
				sign_in_btn.setText("暂时无法签到");
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			sign_in_btn.setText("暂时无法签到");
			// No loading dialog was shown on this path, so none is cancelled.
			CommonTools.showToast(SignInActivity.this, R.string.useless_network);
		}
	}

	// 重写onClick（）方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.sign_in_btn:
			// Taps are ignored until the load has enabled signing in.
			if (flag) {
				signin();
			}
			break;
		}
	}

	public void signin() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
				String url = Global.TestApi + "api/v2/pointdetail";// 测试服务器
				String tokenHaeder = "AccessToken";
				Header[] headers;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(tokenHaeder, token);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				JSONObject obj = new JSONObject();
				headers = new Header[] { new BasicHeader("host", "api.service.example") };
				StringEntity entity = new StringEntity(obj.toString(), "utf-8");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, url, headers, entity, "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										// The dialog is cancelled first so it closes even if the
										// updates below throw.
										DialogManager.getInstance().cancelDialog();
										try {
											flag = false;
											sign_in_btn.setText("今日已签到");
											sign_in_btn.setBackgroundResource(R.drawable.sign_in_button_bg_disable);
											// Counters are advanced locally instead of reloading:
											// a continuecount of "3" shows as "4". signIn itself
											// is not changed. A non-numeric count is only logged,
											// after the button is already disabled.
											continuous_sign_count
													.setText((Integer.parseInt(signIn.continuecount) + 1) + "");// 连续签到
											month_sign_count.setText((Integer.parseInt(signIn.totalcount) + 1) + "");// 当月签到
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode, Throwable error, String content) {
										super.onFailure(statusCode, error, content);
										DialogManager.getInstance().cancelDialog();
										// flag stays true on failure, so another tap retries.
										CommonTools.showToast(SignInActivity.this, "签到失败!");
									}
								});
			} catch (Exception e) {
				// flag is also left true here, allowing a retry.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(SignInActivity.this, R.string.useless_network);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		// Page end is recorded before the session pause, the reverse of the start-then-resume
		// order in onResume.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
}
