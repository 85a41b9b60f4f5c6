/*
 * Decides at launch where the user goes (onboarding, phone setup, main screen, login or profile
 * completion) and runs an automatic login when credentials are stored. Network work runs on plain
 * threads, which post message codes to the UI handler built in onCreate, and the handler picks the
 * next step. The login chain is initView to javaLogin, then message 7 caches session data and
 * calls login, then message 1 calls successafter, which syncs classes, functions and the user's
 * own contact into local stores and ends in afterDismissProgressLogin. The fields phoneNo, pwd and
 * user and several Global statics carry state between these steps.
 */
package com.dradalio.xiaoxin.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.selravan.kids.EQCServer;
import com.selravan.kids.UserAgent;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.manager.UserLoginXmppManager;
import com.dradalio.xiaoxin.manager.WeiDuMsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.VersionUpgrade;
import com.umeng.analytics.MobclickAgent;
import com.prinotro.www.PrinoTroAppInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 用户打开图片界面
 * 
 */
@SuppressLint("WorldReadableFiles")
public class SplashActivity extends BaseActivity implements AnimationListener {
	
	public static final String TAG = SplashActivity.class.getSimpleName();
	private ImageView img_loading1, img_loading2=null;
	SharedPreferences sharedPreferences = null;
	private VersionUpgrade versionupgrade;
	private User user;
	private UserLoginXmppManager userLoginXmppManager;
	private ImageView mSplashItem_iv;
	/**
	 * Filled from stored preferences in initView and read again by handler case 1, so it stays
	 * empty until initView has run.
	 */
	private String phoneNo = "";   //手机号
	private String pwd = "";
   
	private final String mPageName = "SplashActivity";

	private String newVersionname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		AppManager.getInstance().addActivity(this);
		findViewById();
		// The "count" preference counts launches; 0 means the app has never passed this point.
		sharedPreferences = getSharedPreferences("count", Context.MODE_PRIVATE);
		int count = sharedPreferences.getInt("count", 0);
		// Neither this branch nor the empty-phone branch returns, so the count below is still
		// incremented: a first launch stores 1, and the next launch skips onboarding.
		if (count == 0) {
			openActivity(LoadActivity.class);
			finish();
		} else {
			//第一次安装App手机号为空
			if (UserPreference.getInstance(this).getPhoneNo()!=null&&UserPreference.getInstance(this).getPhoneNo().equals("")) {
				openActivity(FirstSpalshActivity.class);
				finish();
			} else {
				// With auto-login on and a live connection, the user is sent straight to the main
				// screen with tab id 0, and the return skips the counter update and data loading.
				if (UserPreference.getInstance(this).getAutoLogin() != 0 && XmppConnectionManager.getInstance().getConnection() != null) {
					System.out.println("没有退出");
					Bundle bundle = new Bundle();
					bundle.putInt("id", 0);
					openActivity(IndexActivity.class, bundle);
					finish();
					return;
				}
			}
		}
		Editor editor = sharedPreferences.edit();
		count = count + 1;
		editor.putInt("count", count);
		editor.commit();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		loadData();
		// Results from the background threads arrive here by code: 1 continue login, 2 and 6 open
		// login, 3 start-picture result, 4 and 5 school-picture result, 7 token-login success.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						// An empty phone number leaves case 1 with no action; any exception from
						// the logins or successafter falls back to the login screen.
						if (null != phoneNo && !"".equals(phoneNo)) {
							try {
								//登陆手表
								PrinoTroAppInterface.loginPrinoTroApp(SplashActivity.this, phoneNo,phoneNo);
							} catch (Exception e) {
								e.printStackTrace();
							}
							UserAgent userAgent=new UserAgent(phoneNo);
							EQCServer.getInstance().login(userAgent);
							successafter();
						}
					} catch (Exception e) {
						e.printStackTrace();
						openActivity(LoginActivity.class);
						finish();
					}
					break;
				
				case 2:  //登录界面
					openActivity(LoginActivity.class);
					finish();
					break;
				case 3:
					String picurl =(String) msg.obj;
					if (picurl==null ||"".equals(picurl)) {
						// No start picture: an already connected auto-login user sees the loading
						// image fade from 0.9 to 1.0 alpha over 2 s and then the main screen;
						// anyone else goes on to initView.
						if (UserPreference.getInstance(SplashActivity.this).getAutoLogin() != 0 && XmppConnectionManager.getInstance().getConnection() != null) {
							img_loading2.setVisibility(View.VISIBLE);
							img_loading2.setBackgroundResource(R.drawable.loading);
							final AlphaAnimation animation = new AlphaAnimation(0.9f,
									1.0f);
							animation.setDuration(2000);
							animation.setFillEnabled(true);
							animation.setFillAfter(true);
							img_loading2.setAnimation(animation);
							img_loading2.startAnimation(animation);
							animation.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									Bundle bundle = new Bundle();
									bundle.putInt("id", 0);
									openActivity(IndexActivity.class, bundle);
									finish();
								}
							});
						} else {
							initView();
						}
						
					}else {
						mSplashItem_iv.setScaleType(ScaleType.FIT_XY);
						// A non-empty value is a path joined to Global.baseURL; the picture is
						// shown, then a live connection goes straight to the main screen,
						// otherwise initView.
						LoadingImgUtil.loadImgAds(Global.baseURL + picurl, mSplashItem_iv,null);
						if (XmppConnectionManager.getInstance().getConnection() != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("id", 0);
							openActivity(IndexActivity.class, bundle);
							finish();
						}else {
							initView();
						}
					}
					
					break;
				case 4:
					// The school picture fades over 3 s, and the main screen opens only when that
					// animation ends; if showing it throws, the main screen opens at once.
					String piccc =(String) msg.obj;
					try {
						img_loading1.clearAnimation();
						LoadingImgUtil.loadduideimg(Global.baseURL + piccc, img_loading1, null);
						img_loading1.setVisibility(View.VISIBLE);
						final AlphaAnimation animation = new AlphaAnimation(0.9f,
								1.0f);
						animation.setDuration(3000);
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
						img_loading1.setAnimation(animation);
						img_loading1.startAnimation(animation);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								openActivity(IndexActivity.class);
								finish();
							}
						});
					} catch (Exception e) {
						openActivity(IndexActivity.class);
						finish();
					}
					break;
				case 5:
					openActivity(IndexActivity.class);
					finish();
					break;
				case 6:
					openActivity(LoginActivity.class);
					finish();
					break;
				case 7:
					try {
						UserPreference.getInstance(SplashActivity.this).storeToken(user.accessToken);
						UserPreference.getInstance(SplashActivity.this).storeUserName(user.fullName);
						Global.msg_Count = 0;
						// A different user id than the stored one resets the stored new code and
						// friend list and sets Global.count to 0; the same user moves the stored
						// new code into Global.count and then zeroes it.
						if (!UserPreference.getInstance(SplashActivity.this).getUid().equals(user.userId)) {
							UserPreference.getInstance(SplashActivity.this).storeNewCode(0);
							UserPreference.getInstance(SplashActivity.this).storeFriendUids("");
							Global.count=0;
						}else {
							Global.count = UserPreference.getInstance(SplashActivity.this).getNewCode();
							UserPreference.getInstance(SplashActivity.this).storeNewCode(0);
						}
						// 存储 id
						UserPreference.getInstance(SplashActivity.this).storeUid(user.userId);
						//获取所有的微读消息
						if (Global.UpdateMsg!=null) {
							Global.UpdateMsg.clear();
						}
						Global.UpdateMsg = WeiDuMsgManager.getInstance(SplashActivity.this).getAllWeiDuMsgList(user.userId);
						// Unread counts per key are summed before the table is cleared: entries of
						// 2 and 3 give Global.msg_Count 5.
						Iterator<Entry<String, Integer>> it = Global.UpdateMsg.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry<String, Integer> entry = it.next();
							Global.msg_Count = Global.msg_Count+ entry.getValue();
						}
						// 然后清空数据库
						WeiDuMsgManager.getInstance(SplashActivity.this).deleteAll(user.userId);
						SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (user.time!=null&&!user.time.equals("")) {
							Date d1;
							try {
								d1 = myFmt.parse(user.time);
								Date d2 = new Date();
								// Server time minus device time in milliseconds: a server clock 5
								// s ahead gives 5000. A missing or unparsable time leaves
								// Global.date as it was, and that value is stored.
								long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
								Global.date = diff;
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						UserPreference.getInstance(SplashActivity.this).storeServerTime(Global.date);
						
						if (Global.contacts!=null) {
							Global.contacts.clear();
						}
						login();
					} catch (Exception e) {
						openActivity(LoginActivity.class);
						finish();
					}
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * 解析数据
	 */
	private void loadData() {
		// Offline, the logo plays the splash animation and this activity's onAnimationEnd opens
		// the login screen; online, the start info is fetched and delivered as message 3.
		if (!NetworkUtils.isNetworkAvailable(this)){
			mSplashItem_iv.setScaleType(ScaleType.FIT_XY);
			mSplashItem_iv.setBackgroundResource(R.drawable.loading);
			// 渐变展示启动屏
			Animation mAnimationLogo=AnimationUtils.loadAnimation(this, R.anim.splash_loading);
			mAnimationLogo.setFillEnabled(true);
			mAnimationLogo.setFillAfter(true);
			mSplashItem_iv.setAnimation(mAnimationLogo);
			mAnimationLogo.setAnimationListener(this);
		}else {
			final String url=Global.UrlApi+"api/v2/startinfo";
			new Thread() {
				public void run() {
					super.run();
					try {
						String data=JsonUtil.jsonDataGet(url, UserPreference.getInstance(SplashActivity.this).getUid(), UserPreference.getInstance(SplashActivity.this).getToken());
						String picurl=JsonUtil.getStartInfo(data);
						Message msg=mHandler.obtainMessage();
						msg.what=3;
						msg.obj=picurl;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						//打开登录
						openActivity(LoginActivity.class);
						finish();
					}
					
				};
			}.start();
		}
		
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initView() {
		// 用户手机号
		phoneNo = UserPreference.getInstance(SplashActivity.this).getPhoneNo();
		// 密码
		pwd = UserPreference.getInstance(SplashActivity.this).getPassword();
		// Auto-login runs only when enabled and both phone number and password are stored;
		// otherwise the logo animation leads to the login screen through onAnimationEnd.
		if (UserPreference.getInstance(SplashActivity.this).getAutoLogin() != 0 && phoneNo != null && pwd != null) {
			versionupgrade = new VersionUpgrade(SplashActivity.this);
			user=new User();
			if (NetworkUtils.isNetworkAvailable(this)) {
				new Thread() {
					public void run() {
						super.run();
						try {
							// Fetched on its own thread without waiting; a non-empty reply is
							// parsed as an int and stored, and a failure, including a non-numeric
							// reply, is ignored.
							String miao = JsonUtil.getIni(Global.IniUrl);
							if (miao!=null&&!"".equals(miao)) {
								UserPreference.getInstance(SplashActivity.this).storeMiao(Integer.parseInt(miao));
							}
						} catch (Exception e) {
						}
					};
				}.start();
				
				javaLogin();
				
			} else {
				openActivity(LoginActivity.class);
				finish();
			}
		} else {
			// 渐变展示启动屏
			Animation mAnimationLogo = AnimationUtils.loadAnimation(this,R.anim.splash_loading);
			mAnimationLogo.setFillEnabled(true);
			mAnimationLogo.setFillAfter(true);
			mSplashItem_iv.clearAnimation();
			mSplashItem_iv.setAnimation(mAnimationLogo);
			mAnimationLogo.setAnimationListener(this);
		}

	}

	/**
	 * 加载控件
	 */
	@Override
	protected void findViewById() {
		mSplashItem_iv = (ImageView) findViewById(R.id.loading);
		img_loading1 = (ImageView) findViewById(R.id.img_loading1);
		img_loading1.setVisibility(View.GONE);
		img_loading2 = (ImageView) findViewById(R.id.img_loading2);
		img_loading2.setVisibility(View.GONE);
		
	}


	/**
	 * Shared end point of the logo animations started in loadData and initView.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		openActivity(LoginActivity.class);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	protected void javaLogin() {
		newVersionname = VersionUpgrade.getVersionName(SplashActivity.this);
//		Build.VERSION.RELEASE  定制手机的版本，比如：魅族4.1.2
//		Build.MODEL  手机的型号 ，比如：魅族mx4
		String devicetype="Android,"+Build.VERSION.RELEASE+","+Build.MODEL+","+newVersionname;
		final String url=Global.UrlApiFunction+"api/v2/users/tokens";
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject object;
			try {
				object = new JSONObject();
				object.put("phoneNumber", phoneNo);
				object.put("password", pwd);
				object.put("deviceToken", "");
				object.put("deviceType", devicetype);
				object.put("appName", "e-xiaoxin");
			new Thread() {
				public void run() {
					super.run();
					String data = JsonUtil.jsonDataPostAppFind(object.toString(), url,null,null);
					Message msg = mHandler.obtainMessage();
					// A reply shorter than 10 characters counts as a failed login (message 6,
					// login screen); a longer one is parsed into user and reported as message 7.
					if (data.length() < 10) {
						msg.what = 6;
					} else {
						user =JsonUtil.getLoginJson(data);
						msg.what = 7;
					}
					mHandler.sendMessage(msg);
				};
			}.start();
			} catch (Exception e1) {
				openActivity(LoginActivity.class);
				finish();
			}
		} else {
			openActivity(LoginActivity.class);
			finish();
			Toast.makeText(this, "网络连接不可用!",Toast.LENGTH_LONG).show();
		}
	}
	
	//登录XMPP 
	protected void login() {
		//先连接XMPP
		if (NetworkUtils.isNetworkAvailable(this)) {
			userLoginXmppManager = new UserLoginXmppManager(this);
			// The handler is passed along so the XMPP login can report back to it through the
			// message codes above.
			userLoginXmppManager.userLogin(mHandler, SplashActivity.this, user.userId, "XMPP_PASSWORD_PLACEHOLDER");
		} else {
			openActivity(LoginActivity.class);
			finish();
			Toast.makeText(this, "网络连接不可用!",Toast.LENGTH_LONG).show();
		}
		
	}
	
	protected void successafter() {
			if (user.loginCircles != null&&user.loginCircles.size() != 0) {
				LoginCircleListManager.getInstance(SplashActivity.this).deleteLoginCircle(user.userId);
				LoginCircleListManager.getInstance(SplashActivity.this).insertAllLoginCircles(user.loginCircles, user.userId);
			}
		
			// Any teacher entry makes the role teacher, otherwise parent; parent entries alone
			// decide the stored foot role, "1" or "0".
			if (user.teacherInfos.size() != 0) {
				user.totalRole = "教师";
			}else {
				user.totalRole = "家长";
			}
			if (user.parentInfos.size() != 0) {
				UserPreference.getInstance(SplashActivity.this).storeFootRole("1");
			}else {
				UserPreference.getInstance(SplashActivity.this).storeFootRole("0");
			}
			//详细信息
			final ArrayList<Clazz> aClazzs = ClazzListManager.getInstance(this).getAllClazzList(user.userId, "1");
			ArrayList<String> dbStringsid = new ArrayList<String>();
			ArrayList<String> dbStringsname = new ArrayList<String>();
			// Stays true only if the stored class rows of type "1" match the server's: same size,
			// every server id and name present, every teacher row with a subject, and matching
			// subject and blocked flag per id. Stored A,B against server A,C gives false, and the
			// rows are rewritten.
			boolean isequese = true;
			for (int j = 0; j < aClazzs.size(); j++) {
				if (aClazzs.get(j).role.equals("教师")) {
					if (aClazzs.get(j).subjectId==null || "".equals(aClazzs.get(j).subjectId)) {
						isequese = false;
					}
				}
				dbStringsid.add(aClazzs.get(j).classId);
				dbStringsname.add(aClazzs.get(j).className);
			}
			ArrayList<Clazz> stringsClazzsList = new ArrayList<Clazz>();
			ArrayList<Clazz> stringsClazzsList1 = user.parentInfos;
			// addAll appends the teacher entries to the user's parentInfos list itself, so that
			// list and stringsClazzsList are the same object afterwards.
			stringsClazzsList1.addAll(user.teacherInfos);
			stringsClazzsList = stringsClazzsList1;
			if (aClazzs.size() == stringsClazzsList.size()) {
				for (int i = 0; i < stringsClazzsList.size(); i++) {
					if (!dbStringsid.contains(stringsClazzsList.get(i).classId) || !dbStringsname.contains(stringsClazzsList.get(i).className)) {
						isequese = false;
						break;
					}
				}
				if (isequese) {
					boolean booleanfunction = false;
					for (int i = 0; i < stringsClazzsList.size(); i++) {
						
						for (int j = 0; j < aClazzs.size(); j++) {
							if (stringsClazzsList.get(i).classId.equals(aClazzs.get(j).classId)) {
								if (!stringsClazzsList.get(i).subjectId.equals(aClazzs.get(j).subjectId)) {
									isequese = false;
									booleanfunction = true;
									break;
								}else {
									if (!stringsClazzsList.get(i).classBlocked.equals(aClazzs.get(j).classBlocked)) {
										isequese = false;
										booleanfunction = true;
										break;
									}
								}
							}
						}
						
						if (booleanfunction) {
							break;
						}
					}
				}
			}else {
				isequese = false;
			}
			if (!isequese) {
				ClazzListManager.getInstance(SplashActivity.this).deleteClazzs(user.userId, "1");
				ClazzListManager.getInstance(SplashActivity.this).insertAllClazzs(stringsClazzsList, user.userId, "1");
			}
			
			// Removes later entries that repeat a classId, scanning from the end so removals do
			// not shift unchecked indexes: ids A,B,A become A,B.
			for (int i = 0; i < stringsClazzsList.size() - 1; i++) {
				for (int j = stringsClazzsList.size() - 1; j > i; j--) {
					if (stringsClazzsList.get(j).classId.equals(stringsClazzsList.get(i).classId)) {
						stringsClazzsList.remove(j);
					}
				}
			}
			Global.clazzs = stringsClazzsList;
			for (int i = 0; i < stringsClazzsList.size(); i++) {
				Global.cHashMap.put(stringsClazzsList.get(i).classId, stringsClazzsList.get(i));
			}
			int youke = 0;
			// No classes marks the user as a guest (1), and that flag is passed on when the
			// function list is stored.
			if (stringsClazzsList.size()==0) {
				youke = 1;
				UserPreference.getInstance(SplashActivity.this).storeYouKe("1");
			}else {
				youke = 0;
				UserPreference.getInstance(SplashActivity.this).storeYouKe("0");
			}
			if(user.functions != null&&user.functions.size() != 0){
				FunctionListManager.getInstance(SplashActivity.this).deleteFunctions(user.userId);
				FunctionListManager.getInstance(SplashActivity.this).insertAllFunctions(user.functions, user.userId,youke);
			}
			UserInfoManager.getInstance(this).deleteSingleContact(user.userId, user.userId, "1");
			UserInfoManager.getInstance(this).insertOneContact(user, user.userId, "1");
			
			UserPreference.getInstance(SplashActivity.this).storeAvatar(user.userImageUrl);
			
			UserPreference.getInstance(SplashActivity.this).storeRole(user.totalRole);
			afterDismissProgressLogin(stringsClazzsList);

	}
	
	public void afterDismissProgressLogin(ArrayList<Clazz> stringsClazzsList) {
		// 存储自动登陆
		UserPreference.getInstance(SplashActivity.this).storeAutoLogin(1);
		// 如果省ID不为空进入主界面
		if (user.provinceId!=null&&!user.provinceId.equals("null")&&!user.provinceId.equals("")) {
			if (stringsClazzsList.size() != 0) {
				getSchoolPic(stringsClazzsList);
			}else {
				// 进入主界面
				openActivity(IndexActivity.class);
				finish();
			}
		} else {
			// 信息补全界面
			Bundle bundle1 = new Bundle();
			Intent intent = new Intent(SplashActivity.this, CompleteInfoActivity.class);
			bundle1.putSerializable("user", user);
			intent.putExtras(bundle1);
			startActivity(intent);
			finish();
		}
	}

	//获取学校图片
	private void getSchoolPic(final ArrayList<Clazz> stringsClazzsList) {
		try {
			// Only the first class's school id is used; an empty list throws here and goes to the
			// main screen.
			final String u=Global.UrlApi+"api/v2/school/"+stringsClazzsList.get(0).schoolId+"/getPicById/android";
			if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
				new Thread() {
					public void run() {
						super.run();
						
						String data=JsonUtil.jsonDataGet(u, UserPreference.getInstance(SplashActivity.this).getUid(), UserPreference.getInstance(SplashActivity.this).getToken());
						try {
							JSONObject jsonObject = new JSONObject(data);
							String picurl = jsonObject.getString("pic");
							// A missing or empty "pic" value, or any parse failure, is reported as
							// message 5 (main screen without a picture); otherwise the path goes
							// out as message 4.
							if (picurl==null || "".equals(picurl)) {
								Message msg=mHandler.obtainMessage();
								msg.what=5;
								mHandler.sendMessage(msg);
							}else {
								Message msg=mHandler.obtainMessage();
								msg.what=4;
								msg.obj=picurl;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							Message msg=mHandler.obtainMessage();
							msg.what=5;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					};
				}.start();
			} else {
				openActivity(LoginActivity.class);
				finish();
			}
		} catch (Exception e) {
			// 进入主界面
			openActivity(IndexActivity.class);
			finish();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so the two calls stay paired with the
		// session and push lifecycle calls.
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		//极光
		JPushInterface.onResume(SplashActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		//极光
		JPushInterface.onPause(SplashActivity.this);
	}
}
