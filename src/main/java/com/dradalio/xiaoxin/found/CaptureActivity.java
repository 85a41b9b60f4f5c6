/*
 * Runs a camera QR scanner whose decoded text is routed by the "qrcan" extra the caller passed.
 * onResume opens the camera once the preview surface exists, either at once or later from
 * surfaceCreated, and initCamera creates the CaptureActivityHandler exposed through getHandler.
 * handleDecode takes the decoded text, beeps and vibrates, then either returns it to the caller,
 * opens child binding for a student JSON code, or hands it to valueDispose. valueDispose and
 * getOneInfo chain two HTTP calls that resolve the scanned id to a user and open a friend detail
 * or add-friend screen; every path of that chain ends by finishing this activity.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.appfindchild.AppFindByPhoneActivity;
import com.dradalio.xiaoxin.appfindchild.BindingChildActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.zxing.camera.CameraManager;
import com.dradalio.xiaoxin.zxing.decoding.CaptureActivityHandler;
import com.dradalio.xiaoxin.zxing.decoding.InactivityTimer;
import com.dradalio.xiaoxin.zxing.view.ViewfinderViewfinder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Created in initCamera and set to null in onPause, so each resume builds a new one; null
	 * while the camera is not running.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderViewfinder viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed unchanged, with characterSet, to the
	 * CaptureActivityHandler constructor.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * False while the ringer is silent or vibrate-only; it gates both creating the beep player and
	 * starting it.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.5f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	// 获取到上一个activity传过来的参数qrcan,判断做什么处理
	String qrcan = "";
	/**
	 * In the student branch of handleDecode this value chooses between the purchase screen, child
	 * binding or a toast.
	 */
	private String errorKey = "";
	/** 提示文字 */
	String er = "";
	/**
	 * Flash state for light(): true means the light is off, so the first call turns it on.
	 */
	boolean flag = true;
	private HeaderLayout headerLayout;
	private final String mPageName = "CaptureActivity";
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private boolean isNeedCapture = false;
	/**
	 * userId from the lookup response, passed on to getOneInfo.
	 */
	private String uuid = "";
	/**
	 * First 11 characters of a plain scan result; keeps its previous value when a result is too
	 * short.
	 */
	private String friendId = "";
	ArrayList<User> arrayList = new ArrayList<User>(); // 数据

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此activity加入到管理当中
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_capture);
		findViewById();
		initView();
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void findViewById() {
		viewfinderView = (ViewfinderViewfinder) findViewById(R.id.viewfinder_view);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top
				.setLayoutParams(new LinearLayout.LayoutParams(widthP,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("扫一扫");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		qrcan = getIntent().getStringExtra("qrcan");
		er = getIntent().getStringExtra("er");
		viewfinderView.er = er;
		errorKey = getIntent().getStringExtra("errorKey");
	}

	@Override
	protected void initView() {
		hasSurface = false;
	}

	/**
	 * 开关闪光灯
	 */
	protected void light() {
		if (flag == true) {
			flag = false;
			CameraManager.get().openLight();
		} else {
			flag = true;
			CameraManager.get().offLight();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
		// Runs before the camera is opened below or from surfaceCreated.
		CameraManager.init(this);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface kept from an earlier resume is ready now; otherwise surfaceCreated opens the
		// camera once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer type, which camera preview needs on older Android versions.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
		// this resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(this);
			// Stops the handler and drops it so the next initCamera builds a fresh one, then
			// releases the camera.
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			if (CameraManager.get() != null)
				CameraManager.get().closeDriver();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the beep player and sets it to null, so initBeepSound would build a new one.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Beep and vibration happen before any parsing, so even a code that matches nothing gives
	 * feedback.
	 */
	public void handleDecode(String result) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		// In "qrcan" mode the raw text goes back to the caller as the imei extra with result code
		// 40.
		if (qrcan != null && qrcan.equals("qrcan")) {
			Intent data = new Intent();
			data.putExtra("imei", result);
			setResult(40, data);
			finish();
		} else if (qrcan != null && qrcan.equals("ChildLocationActivity")) {
			
			// Needs JSON with key, phoneNumber and value; getString throws on a missing field, and
			// since phoneNumber is read before key is checked, {"key":"student","value":"7"}
			// without phoneNumber lands in the catch and shows the wrong-code toast.
			try {
				JSONObject jsonObj = new JSONObject(result);// 返回json对象
				if (jsonObj != null) {
					String student = jsonObj.getString("key");
					String phoneNumber = jsonObj.getString("phoneNumber");
					if (student != null && student.equals("student")) {
						String studentId = jsonObj.getString("value");

						// An empty value opens nothing and leaves this activity open with no
						// message.
						if (studentId != null && !studentId.equals("")) {
							Bundle bundle = new Bundle();
							bundle.putString("userId", studentId);
							bundle.putString("phoneNumber", phoneNumber);
							bundle.putString("qrcan", "ChildLocationActivity");
							openActivity(BindingChildActivity.class, bundle);
							finish();
						}
					} else {
						CommonTools.showToast(this, "请扫描正确二维码");
						finish();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				CommonTools.showToast(this, "请扫描正确二维码");
				finish();
			}
		} else {
			// Default mode: a student JSON code is handled by errorKey; JSON with another key,
			// JSON missing key, value or phoneNumber, and text that is not JSON all go to
			// valueDispose as a friend scan.
			try {
				JSONObject jsonObj = new JSONObject(result);// 返回json对象
				if (jsonObj != null) {
					String student = jsonObj.getString("key");
					if (student != null && student.equals("student")) {
						String studentId = jsonObj.getString("value");
						String phoneNumber = jsonObj.getString("phoneNumber");
						if (studentId != null && !studentId.equals("")) {
							// The two service keys open AppFindByPhoneActivity without finishing,
							// "true" opens binding and finishes, and any other value only shows a
							// toast.
							if (errorKey != null
									&& errorKey
											.equals("apis.user.not.has.service")) {// 该小孩未购买定位服务
								CommonTools.showToast(this, "你尚未购买定位孩子服务");
								Intent intent = new Intent(this,
										AppFindByPhoneActivity.class);
								startActivity(intent);
							} else if (errorKey != null
									&& errorKey
											.equals("apis.user.service.be.overdue")) {// 绑定的定位服务已过期
								CommonTools.showToast(this, "孩子定位服务已过期，请购买");
								Intent intent = new Intent(this,
										AppFindByPhoneActivity.class);
								startActivity(intent);
							} else if (errorKey != null
									&& errorKey.equals("true")) {
								Bundle bundle = new Bundle();
								bundle.putString("userId",
										studentId);
								bundle.putString("qrcan",
										"CaptureActivity");
								bundle.putString("phoneNumber", phoneNumber);
								openActivity(
										BindingChildActivity.class,
										bundle);
								finish();
							} else {
								CommonTools.showToast(this, "请扫描正确二维码");
							}
						}
					} else {
						valueDispose(result);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				valueDispose(result);
			}
		}

	}

	/**
	 * Treats the scan as a user id: the first 11 characters, taken only when the text is longer
	 * than 12, are looked up on the friends endpoint. For a 13-character result, substring(0, 11)
	 * keeps characters 0 to 10; a result of 12 or fewer keeps the old friendId, which is empty on
	 * a first scan, so the no-info toast shows and the activity finishes.
	 */
	private void valueDispose(String result) {
		if (result.length() > 12) {
			friendId = result.substring(0, 11);
		}
		if (friendId != null && !friendId.equals("")) {
			// 加好友的界面
			// 根据手机号查询用户
			if (NetworkUtils.isNetworkAvailable(this)) {
				try {
					// Shown here and cancelled in the response callbacks below or in getOneInfo.
					DialogManager
							.getInstance()
							.createLoadingDialog(
									this,
									getResources().getString(
											R.string.p2refresh_doing_end_refresh))
							.show();
					String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(this).getUid() + "/friends/"
							+ friendId;
					// Auth headers are set on the shared client, while the Host header goes with
					// this request only.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", UserPreference.getInstance(this).getUid());
					Header[] heads = new Header[1];
					heads[0] = new BasicHeader("Host", "api.campus-app.example");

					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.get(this, url, heads, null,
									new AsyncHttpResponseHandler() {

										@Override
										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers,
												String content) {
											super.onSuccess(statusCode, headers,
													content);
											JSONObject array;
											try {
												array = new JSONObject(content);
												// This id is used both for the friend-list check and
												// for the search in getOneInfo.
												uuid = array.getString("userId");

												// 对好友列表赋值通过uuid查询，用户已经数据
												String[] str = UserPreference.getInstance(CaptureActivity.this)
														.getFriendUids().split(
																";");
												boolean flag = false;
												if (str != null && str.length > 0) {
													for (String friendId : str) {
														if (friendId
																.equals(uuid)) {
															flag = true;
															break;
														}
													}
												}

												getOneInfo(uuid, flag);

											} catch (JSONException e) {
												// A response without userId cancels the dialog and
												// finishes with no toast.
												e.printStackTrace();
												DialogManager.getInstance()
														.cancelDialog();
												finish();
											}

										}

										@Override
										@Deprecated
										public void onFailure(int statusCode,
												Throwable error, String content) {
											super.onFailure(statusCode, error,
													content);
											// Any failed lookup shows the scan-failed toast,
											// cancels the dialog and finishes.
											CommonTools.showToast(
													CaptureActivity.this,
													"扫描失败");
											DialogManager.getInstance()
													.cancelDialog();
											finish();
											
										}

									});
				} catch (Exception e) {
					finish();
				}
			} else {
				CommonTools.showToast(
						this,
						getResources().getString(
								R.string.useless_network));
				finish();
			}
		} else {

			CommonTools.showToast(this, getResources()
					.getString(R.string.scan_no_info));
			finish();
		}
	}

	/**
	 * Posts {"friendIds":[uuid]} to the searchFriends endpoint and opens the first returned user:
	 * FriendDetailActivity when flag says the user is already a friend, AddFriendDetailActivity
	 * otherwise. Every outcome, an empty result included, cancels the loading dialog and finishes.
	 */
	private void getOneInfo(String uuid, final boolean flag) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = Global.UrlApi + "api/v2/users/" + UserPreference.getInstance(this).getUid() + "/searchFriends";
			 try {
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", UserPreference.getInstance(this).getUid());
				Header[] heads = new Header[1];
				heads[0] = new BasicHeader("Host", "api.campus-app.example");
				 JSONObject obj = new JSONObject();
					JSONArray arr=new JSONArray();
					arr.put(uuid);
					obj.put("friendIds", arr);
					// Body is sent as UTF-8; the encoding exception this can throw is caught
					// below.
					StringEntity entity = new StringEntity(obj.toString(), "utf-8");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.post(this, url, heads, entity, "application/json;charset=utf-8",     new AsyncHttpResponseHandler() {
						@Override
						@Deprecated
						public void onFailure(int statusCode, Throwable error,
								String content) {
							super.onFailure(statusCode, error,
									content);
							CommonTools.showToast(
									CaptureActivity.this,
									"扫描失败");
							DialogManager.getInstance()
									.cancelDialog();
							finish();
						}
						@Override
						@Deprecated
						public void onSuccess(int statusCode,
								String content) {
							super.onSuccess(statusCode,
									content);
							ArrayList<User> users = JsonUtil
									.getUsersByIdJson(content);
							// A null or empty list opens nothing, but the dialog is still
							// cancelled and the activity finished.
							if (users != null && users.size() > 0) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("user",
										users.get(0));
								if (flag) {
									openActivity(
											FriendDetailActivity.class,
											bundle);
								}else{
									openActivity(
											AddFriendDetailActivity.class,
											bundle);
								}
							}
							DialogManager.getInstance()
									.cancelDialog();
							finish();

						}
					});
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				finish();
			} catch (JSONException e1) {
				e1.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				finish();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				finish();
			}

		} else {
			CommonTools.showToast(
					this,
					getResources().getString(
							R.string.useless_network));
			DialogManager.getInstance().cancelDialog();
			finish();
		}
	}

	/**
	 * If opening the camera throws, the method returns before creating a handler, so getHandler
	 * stays null until a later resume.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {

			CameraManager.get().openDriver(surfaceHolder);
			if (CameraManager.isOpen) {
				TranslateAnimation mAnimation = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.ABSOLUTE, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
				mAnimation.setDuration(1500);
				mAnimation.setRepeatCount(-1);
				mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
				mAnimation.setInterpolator(new LinearInterpolator());
			}

		} catch (Exception e) {
			return;
		}

		// Only one handler exists at a time; onPause clears it so a fresh one is made after the
		// next resume.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guarded by hasSurface so the camera is opened once per created surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated again.
		hasSurface = false;
	}

	public ViewfinderViewfinder getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null before initCamera succeeds and after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Builds the beep player once while beeps are enabled, routing it and the volume keys to the
	 * music stream; on an IOException mediaPlayer is left null and scans play no sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has returned.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// Beep needs both playBeep and a prepared player; vibration lasts VIBRATE_DURATION, 200
		// ms.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Rewinds after each beep so the next start() plays from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
