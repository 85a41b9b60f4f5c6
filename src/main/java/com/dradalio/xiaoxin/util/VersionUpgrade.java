/*
 * Checks the installed app version against the latest version reported by the server, then shows
 * either an optional update dialog or a blocking forced-update dialog. getVersion fetches and
 * parses the server reply. In mode 2 it checks only the minimum version; otherwise it passes the
 * reply to upgradeinfo, which picks the dialog. All versions are dotted strings compared part by
 * part as integers through compareVersion.
 */
package com.dradalio.xiaoxin.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.AlertDialogUpdateManager;
import com.dradalio.xiaoxin.model.VersionInfo;
import com.dradalio.xiaoxin.splash.LoginActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 
 * 版本更新 
 * */
public class VersionUpgrade {
	public Context context;
	public VersionInfo versionData;
	public ProgressDialog pd; // 等待进度框

	Handler handler=new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			}
		}
	};

	public VersionUpgrade(Context context) {
		this.context = context;
	}

	/**
	 * Returns true for the first, non-repeated Back press, so a dialog using this listener
	 * swallows it instead of closing. Every other key goes on to normal handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * 获取当前客户端版本信息
	 */
	public static String getVersionName(Context context) {

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * Works like a comparator on the first three parts only, returning -1, 0 or 1. Both arrays
	 * need at least three numeric parts, or the index or parseInt throws. E.g. {1,2,3} vs {1,3,0}:
	 * index 1 differs and 2<3, so the result is -1.
	 */
	private static int compareVersion(String[] a, String[] b) {
		for (int i = 0; i < 3; i++) {
			int x = Integer.parseInt(a[i]);
			int y = Integer.parseInt(b[i]);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * 从服务器端获取版本信息
	 */
	public void getVersion(final int mode) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			final String requestUrl = Global.UrlApi
					+ "api/v2/latestversion";
			// The header is added to the shared client itself, so it also goes out with later
			// requests made through that client.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			Header[] headers = { new BasicHeader("Host", "api.app-server.example") };
			AsyncHttpClientTools.getInstance()
					.getAsyncHttpClient()
					.get(context, requestUrl, headers, null,
							new AsyncHttpResponseHandler() {

								@Deprecated
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										String content) {
									super.onFailure(statusCode, headers,
											throwable, content);
									System.out.println("content===11=="
											+ content);
								}

								@Deprecated
								public void onSuccess(final int statusCode,
										final Header[] headers,
										final String content) {
									super.onSuccess(statusCode, headers, content);
									System.out.println("content===22=="
											+ content);

									// A status other than 200, or content that JsonUtil cannot
									// turn into a VersionInfo, ends here with no message to the
									// user.
									if (statusCode == 200) {
										versionData = JsonUtil
												.getAppVersion(content);
										if (versionData != null) {
											// Mode 2 looks only for a forced update. Nothing is
											// shown if the installed version meets the minimum or
											// if either version lacks exactly three parts.
											if (mode == 2) {
												String mindVersion = versionData.minVersion;
												if (mindVersion != null && !mindVersion.equals("")) {
													String []versionArray=getVersionName(context).split("\\.");
													String []mindVersionArray=mindVersion.split("\\.");
													if(versionArray.length==3&&mindVersionArray.length==3)
													{
														// The three parts are compared as numbers, one at a
														// time, e.g. "2.10.0" is newer than "2.9.9".
														if (mindVersion != null
																&& !mindVersion.equals("")
																&& compareVersion(mindVersionArray, versionArray) > 0) {
														
															showUpdateKillDialog(context,versionData);
														}
													}
												
												}
											} else {
												upgradeinfo(context, versionData,
														mode);
											}
										
										}
									}
								}
							});

		} else {
			CommonTools.showToast(context, "网络连接不可用!");
		}

	}

	/**
	 * 版本号比较,
	 */
	public void upgradeinfo(Context context, VersionInfo bean, int from) {
		// Any exception below, such as a non-numeric version or one with fewer than three parts,
		// is caught and only printed, so no dialog appears.
		try {
			String versionN = VersionUpgrade.getVersionName(context);
			String versionV = bean.getVersionNumber();
			String[] versionNs = versionN.split("\\.");
			String[] versionVs = versionV.split("\\.");
			// An equal or newer installed version means no update, e.g. installed 1.3.0 vs server
			// 1.2.9 gives 1. Only a call with from 1 gets the up-to-date toast.
			if (compareVersion(versionNs, versionVs) >= 0) {
				if (from == 1) {
					Toast toast = Toast.makeText(context, "亲，已经是最新版本哦",
							Toast.LENGTH_LONG);
					toast.show();
				}

			} else {

				// When the server version is newer, a minVersion above the installed one forces
				// the blocking dialog, e.g. 1.2.5 vs installed 1.2.3 gives 1. An empty or null
				// minVersion makes the update optional.
				String mindVersion = bean.minVersion;
				if (mindVersion != null && !mindVersion.equals("")) {
					String []versionArray=versionN.split("\\.");
					String []mindVersionArray=mindVersion.split("\\.");
					if(versionArray.length==3&&mindVersionArray.length==3)
					{
						if (mindVersion != null
								&& !mindVersion.equals("")
								&& compareVersion(mindVersionArray, versionArray) > 0) {
						
							showUpdateKillDialog(context, bean);
						}else {
							showUpdateDialog(context, bean);
						}
					}else {
						// If minVersion or the installed version lacks exactly three parts, a
						// data-error toast is shown instead of a dialog.
						CommonTools.showToast(context, "网络数据获取错误，请重试");
					}
				
				}else {

					showUpdateDialog(context, bean);
			}

		}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The left button only closes the dialog. The right button opens the version URL through an
	 * ACTION_VIEW intent, or does nothing when the URL is empty.
	 */
	public void showUpdateDialog(final Context context, final VersionInfo bean) {
		AlertDialogManager.getInstance().createAlertDialog(context,
				"有新版本" + bean.getVersionNumber() + "可升级", "暂不升级", "现在升级",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialogManager.getInstance().cancelAlertDialog();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (bean.getVersionUrl() != null
								&& !bean.getVersionUrl().equals("")) {
							Intent it = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(bean
											.getVersionUrl()));
							context.startActivity(it);
					}
					}
				}).show();

	}

	/**
	 * When the network is up, the single button clears notifications, starts LoginActivity, opens
	 * the version URL, stops JPush, exits through AppManager and kills the process. The cast needs
	 * context to be an Activity. With no network it shows a toast.
	 */
	public void showUpdateKillDialog(final Context context,
			final VersionInfo bean) {
		AlertDialogUpdateManager.getInstance().createAlertUpDateDialog(context,
				"有新版本" + bean.getVersionNumber() + "需要升级", "马上升级", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (NetworkUtils.isNetworkAvailable(context)) {
								NotificationManager mgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
								mgr.cancelAll();
								
								Utils.startActivity(context, LoginActivity.class);

								if (bean.getVersionUrl() != null
										&& !bean.getVersionUrl().equals("")) {
									Intent it = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(bean
													.getVersionUrl()));
									context.startActivity(it);
								}
								JPushInterface.stopPush(context);
								JPushInterface.onKillProcess(context);
							AppManager.getInstance().AppExit(((Activity) context).getApplication());
							android.os.Process.killProcess(android.os.Process.myPid());

							} else {
								CommonTools.showToast(context, "网络连接不可用!");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();

	}

}
