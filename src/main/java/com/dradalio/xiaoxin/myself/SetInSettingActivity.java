/*
 * Runs the settings screen. It binds views and listeners, then starts a server version check whose
 * reply shows or hides an update badge. Each click is dispatched by view id: some open
 * sub-screens, one clears the user's stored records and one signs the user out. The clear and
 * sign-out work runs on background threads and reports back through mHandler: what 0 closes the
 * dialogs and shows a toast, and what 1 goes through cancelTags into exitApp. mHandler is assigned
 * at the end of onCreate, before any click can start those threads.
 */
package com.dradalio.xiaoxin.myself;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzStartEndTimeManager;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.FriendsCricleManager;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.NewsManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.WeiDuMsgManager;
import com.dradalio.xiaoxin.manager.WeiLanManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.VersionInfo;
import com.dradalio.xiaoxin.splash.LoginActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.util.VersionUpgrade;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.jivesoftware.smack.packet.Presence;

/**
 * 小新设置界面
 */
public class SetInSettingActivity extends BaseActivity implements View.OnClickListener {
	
	//友盟统计进入退出
	private final String mPageName = "SetInSettingActivity";

	/**
	 * 返回
	 */
	private Button black;
	/**
	 * 退出
	 */
	private Button exit;
	/**
	 * 功能介绍
	 */
	private RelativeLayout function_introduce;
	/**
	 * 关于小新
	 */
	private RelativeLayout about_xiaoxin;
	/**
	 * 新消息提醒
	 */
	private RelativeLayout set_setting_audio_update;
	
	/**
	 * 版本信息更新
	 */
	private RelativeLayout version_update;
	/**
	 * 清除消息缓存
	 */
	private RelativeLayout clear_cache;
	/**
	 * 功能设置
	 */
	private RelativeLayout set_setting_gongneng;
	
	private TextView current_version;
	
	private ImageView weidu;
	
	private HeaderLayout headerLayout;
	
	private VersionUpgrade versionupgrade;
	/**
	 * Filled in by the version request's success callback from the parsed server reply; it stays
	 * null until a reply has been parsed.
	 */
	VersionInfo versinInfo;
	
	/**
	 * The signed-in user's id, used as the key for every per-user delete below and as a path
	 * segment of the sign-out push URL.
	 */
	private String uid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.set_xiaoxin_setting);
		// uid must be loaded before any click handler runs, because the clear and exit flows
		// capture it.
		uid = UserPreference.getInstance(this).getUid();
		findViewById();
		initView();
		// Built on the main thread, so this Handler delivers worker-thread messages on the UI
		// thread, where dialogs and toasts may be touched.
		mHandler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					DialogManager.getInstance().cancelDialog();
					AlertDialogManager.getInstance().cancelAlertDialog();
					CommonTools.showToast(SetInSettingActivity.this,"清除成功!");
					break;
				case 1:
					// Sent by the sign-out thread on both its success and its failure path, so the
					// app is left either way.
					cancelTags(getApplicationContext());
					break;	
				default:
					break;
				}
			};
		};
	}


	/**
	 * Binds every field used later, so it must run before initView, which dereferences them all.
	 */
	protected void findViewById() {
		black = (Button) this.findViewById(R.id.set_setting_black);
		exit = (Button) this.findViewById(R.id.set_setting_exit_btn);
		set_setting_gongneng=(RelativeLayout)findViewById(R.id.set_setting_gongneng);
		about_xiaoxin = (RelativeLayout) this.findViewById(R.id.set_setting_about_xiaoxin);
		function_introduce = (RelativeLayout) this.findViewById(R.id.set_setting_function_introduced);
		version_update=(RelativeLayout)findViewById(R.id.set_setting_version_update);
		clear_cache = (RelativeLayout) this.findViewById(R.id.set_setting_cache_xiaoxin);
		set_setting_audio_update = (RelativeLayout) this.findViewById(R.id.set_setting_audio_update);
		current_version =(TextView) this.findViewById(R.id.set_setting_current_version);
		weidu=(ImageView) this.findViewById(R.id.set_setting_version_update_weidu);
		headerLayout = (HeaderLayout)findViewById(R.id.top_layout_header);
	}

	protected void initView() {
		black.setOnClickListener(this);
		exit.setOnClickListener(this);
		about_xiaoxin.setOnClickListener(this);
		function_introduce.setOnClickListener(this);
		version_update.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		set_setting_audio_update.setOnClickListener(this);
		set_setting_gongneng.setOnClickListener(this);
		versionupgrade=new VersionUpgrade(this);
		// Sends the version request as soon as the screen opens; the badge is updated later in the
		// response callback.
		getVersionInfo(this);
		current_version.setText("当前版本:"+VersionUpgrade.getVersionName(this));
		
		//自定义标题头
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		//重新改变大小
        DisplayMetrics dm = new DisplayMetrics();
        // The header bar is forced to the full screen width in pixels, with its height left to
        // wrap its content.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        headerLayout.setTilte("设置");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				SetInSettingActivity.this.finish();
			}
		});
        headerLayout.leftButtoClickListener();
	}

	/**
	 * Action of the broadcast sent after the message counters are reset during clearing.
	 */
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_setting_exit_btn://退出按钮
			AlertDialogManager.getInstance().createAlertDialog(SetInSettingActivity.this, "你确定要退出程序吗?", "取消", "确定", new View.OnClickListener() {
				
				public void onClick(android.view.View v) {
					AlertDialogManager.getInstance().cancelAlertDialog();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						AlertDialogManager.getInstance().cancelAlertDialog();
						DialogManager.getInstance().createLoadingDialog(SetInSettingActivity.this, "正在退出...").show();
						// Removes every notification this app has posted before the session is
						// torn down.
						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
						//将点名闹铃有变化的数据更新一遍
						WeiDuMsgManager.getInstance(SetInSettingActivity.this).insertAllWeiDuMsg(Global.UpdateMsg, uid);
						//退出程序清除自动登录
						UserPreference.getInstance(SetInSettingActivity.this).storeAutoLogin(0);
						// Keeps the current Global.count as the stored code, whereas clearing
						// writes 0 here.
						UserPreference.getInstance(SetInSettingActivity.this).storeNewCode(Global.count);
						//退出程序清除密码
						UserPreference.getInstance(getApplicationContext()).storePassword("");
						//退出程序将消息数清零
						Global.msg_Count = 0;
						
						// The path ends in the user's uid and the literal segment -1.
						final String url= Global.PushApi+"api/v2/jpush/"+uid+"/regs/"+"-1";
						
						// Offline, the server call and the chat disconnect are skipped and the app
						// exits right away. Online, that work runs off the UI thread.
						if (NetworkUtils.isNetworkAvailable(SetInSettingActivity.this)) {
							
							new Thread(){
								
								public void run() {
									super.run();
									try {
										// The server call runs first; an exception here skips the
										// presence packet and disconnect, but the catch still
										// sends what 1.
										JsonUtil.jsonDataGet(url, uid, UserPreference.getInstance(SetInSettingActivity.this).getToken());
										Presence presence = new Presence(Presence.Type.unavailable);
										// An unavailable presence is sent only over a live
										// connection, while disconnect is called in every case.
										if (XmppConnectionManager.getInstance().getConnection() != null && XmppConnectionManager.getInstance().getConnection().isConnected()){
											XmppConnectionManager.getInstance().getConnection().sendPacket(presence);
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
								};
							}.start();
						}else{
							exitApp();
						}
					} catch (Exception e) {
						// If any step before the thread starts throws, only the loading dialog is
						// dismissed and the user stays signed in on this screen.
						DialogManager.getInstance().cancelDialog();
					}
					
				}
			}).show();
			break;
		case R.id.set_setting_version_update://版本信息更新
			// Tapping the row hides the badge before the upgrade check runs, whatever that check
			// finds.
			weidu.setVisibility(View.GONE);
			versionupgrade.getVersion(1);
			break;
		case R.id.set_setting_about_xiaoxin://关于小新
			Intent intent1 = new Intent(this, SetAboutXiaoXinActivity.class);
			startActivity(intent1);
			break;
		case R.id.set_setting_function_introduced://功能介绍
			Intent intent2 = new Intent(this, SetJieShaoActivity.class);
			startActivity(intent2);
			break;
		case R.id.set_setting_audio_update://新消息提醒
			Intent intentAudio = new Intent(this, SetInSettingAudioActivity.class);
			startActivity(intentAudio);
			break;
		case R.id.set_setting_gongneng:	//功能设置
			Intent intent = new Intent(this, FunctionActivity.class);
			startActivity(intent);
			break;
		case R.id.set_setting_cache_xiaoxin://清除消息缓存
			AlertDialogManager.getInstance().createAlertDialog(SetInSettingActivity.this, "你确定要清除所有的聊天记录吗?", "取消", "确定", new View.OnClickListener() {
				
				public void onClick(android.view.View v) {
					AlertDialogManager.getInstance().cancelAlertDialog();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogManager.getInstance().createLoadingDialog(SetInSettingActivity.this, "正在清除中...").show();
					new Thread(){
						public void run() {
							super.run();
							// The counters and stored code are zeroed before the broadcast goes
							// out, so receivers read the cleared values.
							Global.msg_Count=0;
							Global.count=0;
							UserPreference.getInstance(SetInSettingActivity.this).storeNewCode(0);
							Intent intent = new Intent(MSG_COMPLETED);
							sendBroadcast(intent);
							//清除作息时间记录
							ClazzStartEndTimeManager.getInstance(SetInSettingActivity.this).deleteStartEndUpdateTimeAll(uid);
							ClazzTimeManager.getInstance(SetInSettingActivity.this).deleteAllClazzTime(uid);
							
							//清除系统消息记录和聊天列表记录
							MsgManager.getInstance(SetInSettingActivity.this).clear(uid);
							MsgManager.getInstance(SetInSettingActivity.this).clearPush(uid);
							//清除小新消息
							NewsManager.getInstance(SetInSettingActivity.this).deleteAllXXNews(uid);
							UserInfoManager.getInstance(SetInSettingActivity.this).deleteAllUser(uid, "3");
							//清除闹铃消息
							WeiDuMsgManager.getInstance(SetInSettingActivity.this).deleteAll(uid);
							//清除动态记录
							FriendsCricleManager.getInstance(SetInSettingActivity.this).deleteAllDynamic(uid);
							//清除消息记录
							HisMsgManager.getInstance(SetInSettingActivity.this).clear(uid);
							//清除围栏记录
							WeiLanManager.getInstance(SetInSettingActivity.this).deleteAllWeiLan(uid);
							//将消息视频语音的状态全部更改
							HisMsgManager.getInstance(SetInSettingActivity.this).updateAllMsgText(uid);
							if(Global.hismsg != null){
								Global.hismsg.clear();
							}
							// After the deletes, one group message row is written back with empty
							// text, the current time and the user as both sender and recipient.
							Msg msg = new Msg();
							msg.msgtype = "0";
							msg.face = "";
							msg.msgtext = "";
							msg.datetime = Utils.getCurrentTime();
							msg.chatflag = "2";
							msg.isFrom = "y";
							msg.isRead = "n";
							msg.whoid = "";
							msg.toUser = uid;
							msg.fromUser = uid;
							MsgManager.getInstance(SetInSettingActivity.this).insertGroupMsg(msg);
							if(Global.UpdateMsg != null){
								Global.UpdateMsg.clear();
							}
							// Reached only if every step above returns normally, because this
							// thread has no catch.
							Message msg1 = mHandler.obtainMessage();
							msg1.what = 0;
							mHandler.sendMessage(msg1);
							
						};
					}.start();
				}
			}).show();
			break;	
		case R.id.set_setting_black:
			finish();
			break;
		default:
			break;
		}
	}

	public void onResume() {
		super.onResume();
		// Page start and page end are paired across onResume and onPause, so the analytics time
		// one visit to this screen.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Offline, only a toast is shown and the badge keeps its layout state. Online, the request is
	 * asynchronous and the method returns at once.
	 */
	public void getVersionInfo(final Context context) {
		try {
			if (NetworkUtils.isNetworkAvailable(context)) {
				final String url = Global.UrlApi + "api/v2/latestversion";
				// addHeader puts Source on the shared client itself, so later requests through
				// that client carry it too; Host is sent only with this request.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				Header[] headers = { new BasicHeader("Host", "api.example") };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(this, url, headers, null, new AsyncHttpResponseHandler() {
					
					//请求失败
					@Override
					@Deprecated
					public void onFailure(int statusCode, Header[] headers,Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
					}

					//请求成功
					@Override
					@Deprecated
					public void onSuccess(int statusCode, Header[] headers,String content) {
						super.onSuccess(statusCode, headers, content);
						try {
							versinInfo = JsonUtil.getAppVersion(content);
							String versionN = VersionUpgrade.getVersionName(SetInSettingActivity.this);
							String versionV = versinInfo.getVersionNumber(); 
							// The dot is escaped because split takes a regular expression.
							String versionNs[] = versionN.split("\\.");
							String versionVs[] = versionV.split("\\.");
							
							// The first three dot parts are compared as ints, one part at a time,
							// in order, up to the first that differs. A missing or non-numeric part
							// read on the way throws. The catch swallows it and the badge is left as it was.
							int cmp = 0;
							// Example: current 1.2.10 against server 1.3.0 is equal at part 0,
							// then 2 < 3 gives cmp -1. Against 1.2.9 it gives cmp 1, because parts
							// are compared as numbers, not text.
							for (int i = 0; i < 3 && cmp == 0; i++) {
								final int curversionint = Integer.parseInt(versionNs[i]);
								final int serversionint = Integer.parseInt(versionVs[i]);
								cmp = curversionint < serversionint ? -1 : (curversionint > serversionint ? 1 : 0);
							}
							// cmp -1 means the server is newer and shows the badge; an equal or
							// newer local version hides it.
							if(cmp >= 0){
								weidu.setVisibility(View.GONE);
							}else {
								weidu.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {}
					}
					
				});
			} else {
				CommonTools.showToast(context, "网络连接不可用!");
			}
		} catch (Exception ex) {
		}
	}
	
	/** 
	 * 直接退出应用程序
	 * 
	 * @param context
	 */
    private void cancelTags(Context context) {
    	exitApp();
	}
    
    /**
	 * 退出应用程序
	 */
	private void exitApp() {
		// Order: dismiss the loading dialog, stop the app's services and push, open the login
		// screen, close the tracked activities, then end the analytics session.
		DialogManager.getInstance().cancelDialog();
		EXXApplication.stopService();
		this.stopService(EXXApplication.getInstance().getMsgService());
		JPushInterface.stopPush(getApplicationContext());
		JPushInterface.onKillProcess(getApplicationContext());
		Utils.startActivity(this, LoginActivity.class);
		com.dradalio.xiaoxin.AppManager.getInstance().AppExit(getApplication());
		MobclickAgent.onKillProcess(this);//友盟
		
		// The process is killed only on the offline path.
		if (!NetworkUtils.isNetworkAvailable(this)){
			android.os.Process.killProcess(android.os.Process.myPid());	
		}
	}
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			System.out.println("--code--" + code);
			exitApp();
			switch (code) {
			default:
				break;
			}
		}
	};

}
