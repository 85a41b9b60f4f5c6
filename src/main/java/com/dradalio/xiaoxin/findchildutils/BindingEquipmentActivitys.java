/*
 * Runs the screen that binds a watch to the user's account. It collects a child nickname, the
 * device IMEI (typed, or scanned through CaptureActivity), the watch's number, the user's number
 * and one of eight avatars. The code button derives a four-digit code from the IMEI with ecode and
 * passes it to ShakeAndVibrate.addLoveNumber, while a Timer posts what=1 messages to the handler
 * to run a cooldown. Whoever calls runData supplies the expected code and a reply string, and both
 * reach the UI through the handler. Binding checks the typed code against that stored code, then
 * posts JSON to the wearer endpoint, logging in again and retrying when the server answers 100401.
 */
package com.dradalio.xiaoxin.findchildutils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.found.CaptureActivity;
import com.dradalio.xiaoxin.socket.ShakeAndVibrate;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 手表绑定界面
 * **/
public class BindingEquipmentActivitys extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance, so a newer screen's reference is not wiped.
	 */
	public static BindingEquipmentActivitys bindActivity = null;
	private Button bindingRequetBtn, requestCode,err1,err2,err3,err4,qrcan_btn;
	private EditText deviceImei, childname, devicephoneNumber, userMobile,
			editCode;
	private SvgImageView head_1, head_2, head_3, head_4, head_5, head_6, head_7, head_8;
	private ImageView head_selected_1, head_selected_2, head_selected_3,
			head_selected_4, head_selected_5, head_selected_6, head_selected_7,
			head_selected_8;
	/**
	 * Avatar number "1" to "8" as a string, written by viewUI and sent as markPicId in the bind
	 * JSON.
	 */
	private String markPicId = "";
	/**
	 * Single Toast reused by toastShow.
	 */
	private Toast toasts = null;
	/**
	 * Becomes true once viewUI selects an in-range avatar; until then bindOrRequestCode refuses
	 * both binding and requesting a code.
	 */
	private boolean headflag = false;

	/**
	 * Selection markers in avatar order, so list index i belongs to avatar i+1.
	 */
	private ArrayList<ImageView> imageArray = new ArrayList<ImageView>();
	CSBService csbService = new CSBService();
	private HeaderLayout headerLayout;
	/**
	 * Tracker id taken from a successful bind response and stored by bindingSuccess; it stays
	 * empty on any other path to bindingSuccess.
	 */
	private String deviceid = "";
	/**
	 * Expected verification code handed in by runData; binding is only attempted when the typed
	 * code equals it, so it must be set before the bind button can succeed.
	 */
	private String codeStrs = "";
	/**
	 * Seconds left in the resend cooldown; handleMessage counts it down from 60 and resets it.
	 */
	int count = 60;
	public Timer timer = new Timer();
	/**
	 * Each run only posts what=1 to the handler, so the cooldown text and button changes happen on
	 * the main thread, not the Timer thread.
	 */
	public TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};
	private String loginResult;
	private final String mPageName = "BindingEquipmentActivitys";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.binding_child);
		// Calls the class's own findViewById() override, which wires every view and listener,
		// before bindActivity is published.
		findViewById();
		bindActivity = this;
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		// The header strip is then forced to the full screen width in pixels.
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.set_top.setLayoutParams(linearParams);
		headerLayout.setTilte("绑定");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		// Registering the listener above alone is not enough; this call attaches the back action
		// to the header's left button.
		headerLayout.leftButtoClickListener();

		bindingRequetBtn = (Button) findViewById(R.id.bangdingrequest);
		requestCode = (Button) findViewById(R.id.request_btn);
		err1 = (Button) findViewById(R.id.err1);
		err2 = (Button) findViewById(R.id.err2);
		err3 = (Button) findViewById(R.id.err3);
		err4 = (Button) findViewById(R.id.err4);
		qrcan_btn = (Button) findViewById(R.id.qrcan_btn);
		qrcan_btn.setOnClickListener(this);
		deviceImei = (EditText) findViewById(R.id.device_imei);
		childname = (EditText) findViewById(R.id.child_name);
		devicephoneNumber = (EditText) findViewById(R.id.device_phone_number);
		userMobile = (EditText) findViewById(R.id.device_usermobile);
		editCode = (EditText) findViewById(R.id.edit_code);
		// svgview加载
		head_1 = (SvgImageView) findViewById(R.id.head_1);
		head_1.setImageResource(R.drawable.child_head_1);
		head_2 = (SvgImageView) findViewById(R.id.head_2);
		head_2.setImageResource(R.drawable.child_head_2);
		head_3 = (SvgImageView) findViewById(R.id.head_3);
		head_3.setImageResource(R.drawable.child_head_3);
		head_4 = (SvgImageView) findViewById(R.id.head_4);
		head_4.setImageResource(R.drawable.child_head_4);
		head_5 = (SvgImageView) findViewById(R.id.head_5);
		head_5.setImageResource(R.drawable.child_head_5);
		head_6 = (SvgImageView) findViewById(R.id.head_6);
		head_6.setImageResource(R.drawable.child_head_6);
		head_7 = (SvgImageView) findViewById(R.id.head_7);
		head_7.setImageResource(R.drawable.child_head_7);
		head_8 = (SvgImageView) findViewById(R.id.head_8);
		head_8.setImageResource(R.drawable.child_head_8);

		head_1.setOnClickListener(this);
		head_2.setOnClickListener(this);
		head_3.setOnClickListener(this);
		head_4.setOnClickListener(this);
		head_5.setOnClickListener(this);
		head_6.setOnClickListener(this);
		head_7.setOnClickListener(this);
		head_8.setOnClickListener(this);

		head_selected_1 = (ImageView) findViewById(R.id.head_selected_1);
		head_selected_2 = (ImageView) findViewById(R.id.head_selected_2);
		head_selected_3 = (ImageView) findViewById(R.id.head_selected_3);
		head_selected_4 = (ImageView) findViewById(R.id.head_selected_4);
		head_selected_5 = (ImageView) findViewById(R.id.head_selected_5);
		head_selected_6 = (ImageView) findViewById(R.id.head_selected_6);
		head_selected_7 = (ImageView) findViewById(R.id.head_selected_7);
		head_selected_8 = (ImageView) findViewById(R.id.head_selected_8);

		// Insertion order must match avatar numbering, because viewUI uses headIndex - 1 as the
		// list index.
		imageArray.add(head_selected_1);
		imageArray.add(head_selected_2);
		imageArray.add(head_selected_3);
		imageArray.add(head_selected_4);
		imageArray.add(head_selected_5);
		imageArray.add(head_selected_6);
		imageArray.add(head_selected_7);
		imageArray.add(head_selected_8);

		// The err buttons each clear one input field; the mapping is in onClick.
		err1.setOnClickListener(this);
		err2.setOnClickListener(this);
		err3.setOnClickListener(this);
		err4.setOnClickListener(this);
		bindingRequetBtn.setOnClickListener(this);
		requestCode.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bangdingrequest: {
			bindOrRequestCode(R.id.bangdingrequest);
			break;
		}

		case R.id.err1: {
			childname.setText("");
			break;
		}
		case R.id.err2: {
			deviceImei.setText("");
			break;
		}
		case R.id.qrcan_btn: {
			Intent intent = new Intent(BindingEquipmentActivitys.this,
					CaptureActivity.class);
			// Two marker extras are passed to the scanner; what it does with them depends on
			// CaptureActivity.
			intent.putExtra("qrcan", "qrcan");
			intent.putExtra("er", "er");
			// Request code 40; onActivityResult expects the scanner to answer with result code 40
			// and an "imei" extra.
			startActivityForResult(intent, 40);
			break;
		}
		case R.id.err3: {
			devicephoneNumber.setText("");
			break;
		}case R.id.err4: {
			userMobile.setText("");
			break;
		}
		case R.id.head_1: {
			viewUI(1);
			break;
		}
		case R.id.head_2: {
			viewUI(2);
			break;
		}
		case R.id.head_3: {
			viewUI(3);
			break;
		}

		case R.id.head_4: {
			viewUI(4);
			break;
		}

		case R.id.head_5: {
			viewUI(5);
			break;
		}

		case R.id.head_6: {
			viewUI(6);
			break;
		}

		case R.id.head_7: {
			viewUI(7);
			break;
		}

		case R.id.head_8: {
			viewUI(8);
			break;
		}

		case R.id.request_btn: {
			bindOrRequestCode(R.id.request_btn);
			break;
		}
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, so any returning screen that
		// answers 40 must carry a non-null "imei" extra.
		if (40 == resultCode) {
			String imei = data.getStringExtra("imei");
			deviceImei.setText(imei.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by the bind and request-code buttons. Both run the same validation in a fixed order
	 * (nickname, IMEI present, IMEI at least 15 characters, watch number, user number, avatar
	 * chosen) and stop at the first failure with a toast. Only when every check passes does viewId
	 * choose between binding and sending a code.
	 */
	private void bindOrRequestCode(int viewId) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard first so the toasts below are not covered.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (childname.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入昵称!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (deviceImei.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入设备号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (!deviceImei.getText().toString().equals("")
				&& deviceImei.getText().toString().length() < 15) {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this,
					"您输入的设备号有误,请重新输入!", Toast.LENGTH_LONG);
			LinearLayout toastViews = (LinearLayout) toasts.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastViews.addView(imageCodeProject, 0);
			toasts.show();

		} else if (devicephoneNumber.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入手表手机号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (userMobile.getText().toString().equals("")) {
			Toast toast = Toast.makeText(BindingEquipmentActivitys.this,
					"亲，请输入本机手机号!", Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setImageResource(R.drawable.f001);
			toastView.addView(imageCodeProject, 0);
			toast.show();
		} else if (!headflag) {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this,
					"请选择孩子头像!", Toast.LENGTH_LONG);
			toasts.show();

		} else {
			switch (viewId) {
			case R.id.bangdingrequest: {
				if (editCode.getText().toString().equals("")) {
					// 如果为空！
					Toast toastf = Toast.makeText(
							BindingEquipmentActivitys.this, "请填写验证码!",
							Toast.LENGTH_LONG);
					toastf.show();
				} else {
					// An empty codeStrs always fails this check, so binding is impossible until
					// runData has stored a code.
					if (!codeStrs.equals("")
							&& codeStrs.equals(editCode.getText().toString()
									.trim())) {
						Toast toastf = Toast.makeText(
								BindingEquipmentActivitys.this, "正在绑定，请稍等...",
								Toast.LENGTH_LONG);
						toastf.show();

						String codestrs = editCode.getText().toString().trim();
						bingdTracker(codestrs);

					} else {
						Toast toastf = Toast.makeText(
								BindingEquipmentActivitys.this, "验证码错误，请重新输入!",
								Toast.LENGTH_LONG);
						toastf.show();
					}
				}
				break;
			}

			case R.id.request_btn: {
				if (NetworkUtils.isNetworkAvailable(this)) {
					// The button stays disabled with the pressed background until the countdown in
					// handleMessage reaches zero and restores it.
					requestCode.setEnabled(false);
					requestCode
							.setBackgroundResource(R.drawable.yzbtn_down);
					// The first tick fires at once, then one per second. The same task object
					// cannot be scheduled twice, which is why handleMessage builds a new Timer and
					// TimerTask after each cooldown.
					timer.schedule(task, 0, 1000);
					String codestr = ecode(deviceImei.getText().toString()
							.trim());
					// The code from ecode and the IMEI are sent together with a fixed
					// "kt*yzm*<imei>*" prefix; delivery is handled by ShakeAndVibrate.
					ShakeAndVibrate.addLoveNumber(6, "kt*yzm*"
									+ deviceImei.getText().toString().trim()
									+ "*", codestr, deviceImei.getText()
									.toString().trim());
				}else {
					CommonTools.showToast(this, "网络连接不可用!");
				}
				break;
			}
			}
		}
	}

	/**
	 * Stores the expected code at once, then hands the reply string to the handler as what=2. The
	 * thread only forwards the message, so datahandle's toast runs on the main thread whatever
	 * thread called this.
	 */
	public void runData(final String data, String codestr) {
		codeStrs = codestr;
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = data;
				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Reply "0" means the code was sent and "2" means the watch is offline or the IMEI is wrong.
	 * Any other value, including null, shows the generic failure toast.
	 */
	public void datahandle(String data) {
		if (data != null && data.equals("0")) {
			toastShow("验证码获取成功，请查看手表屏幕!");
		} else if (data != null && data.equals("2")) {
			toastShow("手表未在线或者设备号输入有误，请检查手表和设备号是否输入正确!");
		} else {
			toastShow("获取失败，请重新获取!");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what=1 is a countdown tick, what=2 carries a runData reply, and what=0 carries a
			// login result. No code in this class sends what=0.
			switch (msg.what) {
			case 1: {
				// The label shows the value before the decrement. The first tick shows 60 and the
				// 60th shows 1; after that tick count reaches 0 and the button is restored.
				requestCode.setText(count + "秒可再次获取");
				count--;
				if (count == 0) {
					count = 60;
					requestCode
							.setBackgroundResource(R.drawable.yzbtn);
					requestCode.setEnabled(true);
					requestCode.setText("获取验证码");
					// A cancelled Timer cannot schedule again, so both objects are replaced. That
					// lets the next code request call timer.schedule(task, ...) without an
					// exception.
					task.cancel();
					timer.cancel();
					task = null;
					timer = null;
					timer = new Timer();
					task = new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};

				}
			}
				break;
			case 0: {
				loginResult = (String) msg.obj;
				// Any non-empty result counts as success. An empty or null one shows a
				// network-timeout toast.
				if (loginResult != null && !loginResult.toString().equals("")) {
					bindingSuccess();
				} else {
					Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络超时，请重新绑定!", Toast.LENGTH_LONG);
					toasts.show();
				}
			}
				break;
			case 2: {
				String data = (String) msg.obj;
				// Empty or null replies are dropped silently instead of reaching datahandle's
				// failure toast.
				if (data != null && !data.equals("")) {
					datahandle(data);
				}
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 点击事件变化;
	 * */
	private void viewUI(int headIndex) {
		// Example: viewUI(3) shows the marker at list index 2, hides the other seven, sets
		// markPicId to "3" and headflag to true. An index outside 1 to 8 hides every marker and
		// leaves headflag and markPicId unchanged.
		try {
			for (int i = 0; i < imageArray.size(); i++) {
				ImageView imageView = imageArray.get(i);
				if (i == headIndex - 1) {
					headflag = true;
					markPicId = headIndex + "";
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Persists the bound device's IMEI, tracker id and both phone numbers, raises
	 * Global.buifingBoolean, then closes the screen.
	 */
	public void bindingSuccess() {

		Global.buifingBoolean = true;
		UserPreference.getInstance(this).storeDeviceNumber(
				deviceImei.getText().toString().trim());
		UserPreference.getInstance(this).storeDeviceTrackerId(deviceid);
		UserPreference.getInstance(this).storeDevicePhoneNumber(
				devicephoneNumber.getText().toString());
		UserPreference.getInstance(this).storeUserMobile(
				userMobile.getText().toString());
		Toast toast = Toast.makeText(this, "亲，设备绑定成功!", Toast.LENGTH_LONG);
		
		toast.show();

		this.finish();

	}

	// 提示信息
	public void toastShow(String message) {
		// Reusing one Toast means a new message replaces the text of the one on screen instead of
		// queuing behind it.
		if (null == toasts) {
			toasts = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(message);
		}

		toasts.show();

	}

	/* 编码 */
	public String ecode(String imei) {
		// Builds the four-digit code from the IMEI characters at indices 10 to 13. Those four
		// digits are summed and paired, then each result is passed through sfd. If the input is
		// shorter than 14 characters or those characters are not digits, the exception is caught
		// and "" is returned.
		String ret = "";
		try {
			// 截取
			String strTmp = imei.substring(10, 14);
			String s1 = strTmp.substring(0, 1);
			String s2 = strTmp.substring(1, 2);
			String s3 = strTmp.substring(2, 3);
			String s4 = strTmp.substring(3, 4);
			// Example: for digits 1,2,3,4 the total is 10, s2+s4 is 6 and s3+s4 is 7, so sfd
			// receives 0, 6 and 7 for positions one, three and four.
			int numTmp1 = Integer.parseInt(s1) + Integer.parseInt(s2)
					+ Integer.parseInt(s3) + Integer.parseInt(s4);
			int numTmp2 = Integer.parseInt(s2) + Integer.parseInt(s4);
			int numTmp3 = Integer.parseInt(s3) + Integer.parseInt(s4);

			int i1 = sfd(numTmp1 % 10);

			// The last digit goes through sfd twice, so for the example above position two is
			// sfd(sfd(4)).
			int i2 = sfd(Integer.parseInt(s4));
			i2 = sfd(i2);

			int i3 = sfd(numTmp2 % 10);
			int i4 = sfd(numTmp3 % 10);

			// Always four characters when parsing succeeds, because every sfd result is a single
			// digit.
			ret = i1 + "" + i2 + "" + i3 + "" + i4;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fixed one-to-one substitution for the digits 0 to 9. Any other input falls to default and
	 * returns 0, but ecode only ever passes single digits.
	 */
	public int sfd(int digit) {
		int ret = 0;
		switch (digit) {
		case 0:
			ret = 7;
			break;
		case 1:
			ret = 4;
			break;
		case 2:
			ret = 3;
			break;
		case 3:
			ret = 9;
			break;
		case 4:
			ret = 0;
			break;
		case 5:
			ret = 8;
			break;
		case 6:
			ret = 1;
			break;
		case 7:
			ret = 2;
			break;
		case 8:
			ret = 6;
			break;
		case 9:
			ret = 5;
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Posts the stored uid to api/authentication on the shared client. A "from" value of 2 means
	 * the call was triggered by a rejected bind, and a successful login then retries bingdTracker
	 * with the currently typed code. The timeout toast is skipped when "from" is 0 or 1.
	 */
	public void loginDeviceASX(final int from) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.ASXUrlApi + "api/authentication";
			// The same cookie-store setup is used in bingdTracker, so cookies saved from this
			// login response are sent with the retried bind request.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			// The headers are added to the shared static client on every call, not just to this
			// request.
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			// 请求参数
			RequestParams params = new RequestParams();// 请求参数
			params.put("loginName", UserPreference.getInstance(this).getUid());
			params.put("password", "PASSWORD_PLACEHOLDER");// 密码
			final Header[] headers = { new BasicHeader("host", "service.example") };

			FindChildMapFragment.client.post(getApplicationContext(), url, headers, params,
					"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							String id = csbService.getASXId(content);
							// getASXId returning "0" is treated as a failed login.
							if (id.equals("0") && from != 0 && from != 1) {
								// 如果为0.则登录失败
								Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "请求操作超时，请再次确定!", Toast.LENGTH_LONG);
								toasts.show();

							} else if (!id.equals("0") && from == 2) {
								// 重新登录成功，再次绑定
								bingdTracker(editCode.getText().toString().trim());
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// 登录失败
							super.onFailure(error, content);
							Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "操作超时，请重新提交!", Toast.LENGTH_LONG);
							toasts.show();
						}
					});
		} else {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();
		}
	}

	/**
	 * Posts the nickname, IMEI, watch number, avatar number and user number as a UTF-8 JSON body,
	 * with the verification code in the URL query. The response "ret" decides the outcome: "0"
	 * with a data id means bound, "100401" triggers login and retry, "200001" clears the IMEI and
	 * code fields, and anything else shows a generic failure toast.
	 */
	public void bingdTracker(String codestrs) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.ASXUrlApi + "api/member/wearer?validateCode="
					+ codestrs;// 访问地址 验证码
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			FindChildMapFragment.client.setCookieStore(myCookieStore);
			FindChildMapFragment.client.addHeader("connection", "keep-alive");
			FindChildMapFragment.client.addHeader("Accept", "application/json");
			try {
				String oldstr = childname.getText().toString().trim();
				// Encodes the nickname to UTF-8 bytes and decodes it back with the platform
				// default charset before it goes into the JSON.
				String namestr = new String(oldstr.getBytes("utf-8"));
				JSONObject jsonObject = new JSONObject(); // 访问参数，拼接成json体
				jsonObject.put("name", namestr);
				jsonObject.put("imei", deviceImei.getText().toString().trim()); // 设备号
				jsonObject.put("mobile", devicephoneNumber.getText().toString()
						.trim());
				jsonObject.put("markPicId", markPicId); // 头像
				jsonObject.put("userMobile", userMobile.getText().toString()
						.trim());
				StringEntity stringEntity = new StringEntity(jsonObject
						.toString(), "utf-8");
				Header[] headers = { new BasicHeader("host", "service.example") };
				FindChildMapFragment.client.post(this, url, headers, stringEntity, "application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								JSONObject jsonObj;
								try {
									jsonObj = new JSONObject(content);
									String ret = jsonObj.getString("ret");
									if (ret != null && ret.equals("0")) {
										String trackerid = jsonObj.getJSONObject("data").getString("id");
										// A "ret" of "0" without a non-empty data id shows nothing
										// and does not bind.
										if (trackerid != null && !"".equals(trackerid)) {
											// 如果绑定成功或者切换到绑定设备成功界面
											deviceid = trackerid;
											bindingSuccess();
										}
									} else {
										if (ret.equals("100401")) {
											// 重新登录
											loginDeviceASX(2);
										} else if (ret.equals("200001")) {// 设备已经被使用或者不存在，请重新输入新的设备号
											Toast toasts = Toast
													.makeText(
															BindingEquipmentActivitys.this,
															"你输入的的设备号已经被使用或者不存在，请重新输入!",
															Toast.LENGTH_LONG);
											toasts.show();
											// The IMEI and code fields are cleared together, so
											// the user must enter a new device number and request
											// a new code.
											deviceImei.setText("");
											editCode.setText("");
										} else {
											Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "操作失败,请重新操作!", Toast.LENGTH_LONG);
											toasts.show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Malformed JSON or a missing "ret", "data" or "id" field ends
									// up here with the generic failure toast.
									Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "操作失败,请重新操作!", Toast.LENGTH_LONG);
									toasts.show();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								CommonTools.showToast(BindingEquipmentActivitys.this, "网络连接不可用!");
							}
						});

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast toasts = Toast.makeText(BindingEquipmentActivitys.this, "网络连接不可用!", Toast.LENGTH_LONG);
			toasts.show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking is paired by mPageName between onResume and onPause.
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
	public void onDestroy() {
		// Stops the cooldown ticks and drops any queued handler messages, so no tick or reply
		// touches the views after the screen is gone.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		if (bindActivity == this) {
			bindActivity = null;
		}
		super.onDestroy();
	}
}
