/*
 * Background service that links the app to a push server and turns server results into stored
 * messages and system notifications. On creation it may ask for a service address, and start
 * commands keyed by an integer "type" extra register or unregister push ids, or schedule delayed
 * work on the shared handler. Lists inside read results are bulk-inserted into content provider
 * tables, each row tagged with loginUserId, which is assigned only by the 1040 command. The static
 * unreadCount is decremented as messages are consumed. When it reaches zero, one notification per
 * terminal with unread rows is posted, unless an app activity is in front.
 */
package com.selravan.kids.extra.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selravan.kids.R;
import com.selravan.kids.activity.MyMainActivity;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PathConfig;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.net.GetAccessTokenParams;
import com.selravan.kids.extra.net.GetServiceIPParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.net.TerminalReadResult;
import com.selravan.kids.extra.net.UpdatePushNotificationParams;
import com.selravan.kids.extra.net.UserReadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainService extends Service {
	/**
	 * Receives the responses of every NetUtils.postRequest made here, plus the delayed messages 7
	 * and REBIND and the kick messages with what code 8.
	 */
	BaseHandler handler = new MainServiceHandler(this);
	public static final String DELETE_MSG = "action_delete_message";

	/**
	 * Constants serve both as "type" extras in onStartCommand and as handler message codes; LOGOUT
	 * is a start type, while AUTO_CONNECT and REBIND are also removed from the handler queue.
	 */
	public static final int GET_PUSH_MSG_COUNT = 5;
	public static final int LOGOUT = 2;
	public static final int AUTO_CONNECT = 1;
	public static final int JUMP_TO_SECURITYACT = 2014;
	public static final int REBIND = 2015;
	public static final int BIND_BAIDU_PUSH_SERVICE = 9;

	/**
	 * The push ids come from the 1040 command extras, and userKey and loginUserId are read from
	 * preferences at the same moment.
	 */
	String pushUserId;
	String pushChannelId;
	String userKey;
	String loginUserId;
	int syncCount;

	@Override
	public void onCreate() {
		super.onCreate();
		// The address request runs only while AppState.serviceReady is false, and its reply is
		// delivered to handler.
		if (!AppState.serviceReady) {
			NetUtils.postRequest(handler, new GetServiceIPParams("橘子"), this);
		}
	}

	/**
	 * 更新JSON中的推送结果，加入数据库
	 * 
	 * @param result
	 */
	void saveTerminalReadResult(TerminalReadResult result) {
		ContentResolver cr = getContentResolver();
		ContentValues[] values;
		// Each of the four lists is handled on its own, and an empty list skips its insert; size()
		// is called on every list, so none may be null.
		if (result.ischager.size() > 0) {
			values = new ContentValues[result.ischager.size()];
			for (int i = 0; i < result.ischager.size(); i++) {
				TerminalReadResult.IsChager r = result.ischager.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("userterminalname",
						result.userterminalname);
				values[i].put("ischager",
						r.ischager ? 1 : 0);
				values[i].put("time", r.time);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				// Stripping dashes, spaces and colons turns "YYYY-MM-DD hh:mm:ss" into
				// "YYYYMMDDhhmmss", a compact key for the date column.
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			// One bulkInsert per table, so all rows of a category go in a single provider call.
			cr.bulkInsert(MyContentProvider.ISCHAGER_URI, values);
		}

		if (result.islowbat.size() > 0) {
			values = new ContentValues[result.islowbat.size()];
			for (int i = 0; i < result.islowbat.size(); i++) {
				TerminalReadResult.IsLowbat r = result.islowbat.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("userterminalname",
						result.userterminalname);
				values[i].put("islowbat",
						r.islowbat ? 1 : 0);
				values[i].put("time", r.time);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			cr.bulkInsert(MyContentProvider.ISLOWBAT_URI, values);
		}

		if (result.pushfencing.size() > 0) {
			values = new ContentValues[result.pushfencing.size()];
			for (int i = 0; i < result.pushfencing.size(); i++) {
				TerminalReadResult.PushFencing r = result.pushfencing.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("userterminalname",
						result.userterminalname);
				values[i].put("time", r.time);
				values[i].put("origilng", r.origilng);
				values[i].put("origilat", r.origilat);
				values[i].put("fencingid", r.fencingid);
				values[i].put("fencingname",
						r.fencingname);
				values[i].put("notice", r.notice);
				values[i].put("pushdesc", r.pushdesc);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			cr.bulkInsert(MyContentProvider.PUSHFENCING_URI, values);
		}

		if (result.sosmsg.size() > 0) {
			values = new ContentValues[result.sosmsg.size()];
			for (int i = 0; i < result.sosmsg.size(); i++) {
				TerminalReadResult.Sosmsg r = result.sosmsg.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("userterminalname",
						result.userterminalname);
				values[i].put("origilng", r.origilng);
				values[i].put("origilat", r.origilat);
				values[i].put("pushdesc", r.pushdesc);
				values[i].put("time", r.time);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			cr.bulkInsert(MyContentProvider.SOSMSG_URI, values);
		}
	}

	void saveUserReadResult(UserReadResult result) {
		ContentResolver cr = getContentResolver();
		ContentValues[] values;
		// New rows start unread; the terminal id comes from the whole result, not from each item.
		if (result.authphone.size() > 0) {
			values = new ContentValues[result.authphone.size()];
			for (int i = 0; i < result.authphone.size(); i++) {
				UserReadResult.AuthPhone r = result.authphone.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("isauth", 0); // 刚新增的需要未处理
				values[i].put("imei", r.imei);
				values[i].put("time", r.time);
				values[i].put("logid", r.logid);
				values[i].put("phone", r.phone);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			cr.bulkInsert(MyContentProvider.AUTHPHONE_URI, values);
		}

		if (result.ownerchange.size() > 0) {
			values = new ContentValues[result.ownerchange.size()];
			for (int i = 0; i < result.ownerchange.size(); i++) {
				UserReadResult.OwnerChange r = result.ownerchange.get(i);
				values[i] = new ContentValues();
				values[i].put("isread", 0);
				values[i].put("imei", r.imei);
				values[i].put("time", r.time);
				values[i].put("userid", loginUserId);
				values[i].put("terminalid", result.terminalid);
				String date = r.time.replaceAll("-", "").replaceAll(" ", "")
						.replaceAll(":", "");
				values[i].put("date", date);
			}
			cr.bulkInsert(MyContentProvider.OWNERCHANGE_URI, values);
		}

		if (result.kickuser.size() > 0) {
			// 有回调时立即交给handler处理，否则存入数据库
			for (int i = 0; i < result.kickuser.size(); i++) {
				// callback is tested for each item, so a listener set partway through the loop
				// changes how the remaining items are handled; a message carries only the result's
				// terminal id and the item's imei.
				if (callback != null) {
					UserReadResult.KickUser user = new UserReadResult.KickUser();
					user.terminalid = result.terminalid;
					user.imei = result.kickuser.get(i).imei;
					Message msg = Message.obtain();
					msg.what = 8;
					msg.obj = user;
					handler.sendMessage(msg);
				} else {
					ContentValues value = new ContentValues();
					value.put("imei", result.kickuser.get(i).imei);
					value.put("userid", loginUserId);
					value.put("terminalid", result.terminalid);
					cr.insert(MyContentProvider.KICKUSER_URI, value);
				}
			}
		}
	}

	void onNoticeDismissed(String data) {
	}

	/**
	 * Shared by every instance of the service; notifications fire only on the decrement in
	 * onMessageConsumed that lands exactly on zero.
	 */
	static int unreadCount;
	KickListener callback;

	/**
	 * 计算未读的消息条数
	 * 
	 * @param terminalId
	 * @return
	 */
	private int countUnreadMessages(String terminalId) {
		// Sums six per-category unread counts for one terminal from AppState.tableName, for
		// example 2 charging rows plus 1 SOS row give 3.
		int count = 0;
		String table = AppState.tableName;
		ContentResolver cr = getContentResolver();
		count += MessageCounter.countUnreadOwnerChange(cr, table, terminalId);
		count += MessageCounter.countUnreadChager(cr, table, terminalId);
		count += MessageCounter.countUnreadLowbat(cr, table, terminalId);
		count += MessageCounter.countUnreadAuthPhone(cr, table, terminalId);
		count += MessageCounter.countUnreadFencing(cr, table, terminalId);
		count += MessageCounter.countUnreadSos(cr, table, terminalId);
		return count;
	}

	/**
	 * Inspects only the single most recent task, and an empty list means the app is treated as not
	 * in front.
	 */
	private boolean isAppOnTop() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo info = tasks.get(0);
		ComponentName topActivity = info.topActivity;
		String topPackageName = topActivity.getPackageName();
		String topActivityName = topActivity.getClassName();
		// True when the top activity's class name contains the app's activity package prefix.
		if (!TextUtils.isEmpty(topPackageName)
				&& topActivityName.contains("com.selravan.kids.activity")) {
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new binder wrapping this service.
		return new PushServiceBinder(this);
	}

	/**
	 * Synchronized so that concurrent consumers cannot lose a decrement and skip the zero
	 * crossing.
	 */
	final synchronized void onMessageConsumed() {
		if (--unreadCount == 0) {
			// 显示Notifications
			showNotifications();
		}
	}

	/**
	 * show a notification for every single terminal's unread msg.
	 */
	private void showNotifications() {
		if (isAppOnTop())
			return;// 如果应用处于前台，直接返回

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int notifyId = 0;
		int count;
		// pid counts terminals that got a notification in this pass, which lets the sound and
		// vibration setting apply to the first one only.
		int pid = 0;// 已发出通知的终端数，只有第一条通知使用提醒设置
		// Setting values: 1 plays the sound, 2 vibrates, 3 does both, and anything else, or a
		// missing value (default 1), follows the matching case.
		int notify = PrefsUtil.getInt(this, "notify_setting", 1);
		String title = getResources().getString(R.string.app_name);
		// Terminals are visited in the key order of AppState.terminalMap, which decides which
		// terminal's notification gets the alert.
		for (String terminalId : AppState.terminalMap.keySet()) {
			count = countUnreadMessages(terminalId);
			if (count > 0) {
				pid++;
				// The number saved by the BIND_BAIDU_PUSH_SERVICE command is passed on to the
				// activity opened from the notification.
				String phoneNumber = PrefsUtil.getString(MainService.this,
						"service_phonenumber", "");
				Intent intent = new Intent(this, MyMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("phonenumber", phoneNumber);
				intent.putExtra("channel", "橘子");
				// Request code 100 + notifyId gives each notification its own PendingIntent; with
				// FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of earlier ones.
				// The first terminal gets code 100 and id 0, the second 101 and id 1.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 100 + notifyId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				Notification noti;
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this);
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon);
				if (pid == 1) {
					switch (notify) {
					case 1:
						noti = builder.setContentTitle(title)
								.setContentText(
										MetaDataUtil.getTerminalName(terminalId) + "收到"
												+ count + "条新信息")
								.setTicker("新消息提醒").setAutoCancel(true)
								.setSmallIcon(R.drawable.icon).setLargeIcon(b)
								.setContentIntent(pendingIntent).getNotification();

						// The sound is set on the built Notification's field rather than through
						// the builder.
						noti.sound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						break;
					// Five 1000 ms values form the vibration pattern: wait, vibrate, pause,
					// vibrate, pause.
					case 2:
						noti = builder.setContentTitle(title)
								.setContentText(
										MetaDataUtil.getTerminalName(terminalId) + "收到"
												+ count + "条新信息")
								.setTicker("新消息提醒").setAutoCancel(true)
								.setSmallIcon(R.drawable.icon).setLargeIcon(b)
								.setContentIntent(pendingIntent)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
								.getNotification();
						break;
					case 3: // 声音+震动
						noti = builder.setContentTitle(title)
								.setContentText(
										MetaDataUtil.getTerminalName(terminalId) + "收到"
												+ count + "条新信息")
								.setTicker("新消息提醒").setAutoCancel(true)
								.setSmallIcon(R.drawable.icon).setLargeIcon(b)
								.setContentIntent(pendingIntent)
								.setDefaults(Notification.DEFAULT_VIBRATE)
								.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
								.getNotification();
						noti.sound = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						break;
					// Unknown settings produce a silent notification.
					default:
						noti = builder.setContentTitle(title)
								.setContentText(
										MetaDataUtil.getTerminalName(terminalId) + "收到"
												+ count + "条新信息")
								.setTicker("新消息提醒").setAutoCancel(true)
								.setSmallIcon(R.drawable.icon).setLargeIcon(b)
								.setContentIntent(pendingIntent).getNotification();
						break;
					}
				} else {
					// Terminals after the first are always notified silently.
					noti = builder.setContentTitle(title)
							.setContentText(
									MetaDataUtil.getTerminalName(terminalId) + "收到"
											+ count + "条新信息")
							.setTicker("新消息提醒").setAutoCancel(true)
							.setSmallIcon(R.drawable.icon).setLargeIcon(b)
							.setContentIntent(pendingIntent).getNotification();
				}
				// Ids restart from 0 on every pass, so a new pass replaces the notifications
				// posted at the same index by an earlier one.
				nm.notify(notifyId, noti);
				notifyId++;
			}
		}
	}

	 @Override
	  public int onStartCommand(Intent intent, int flags, int startId)
	  {
	    // A null intent, as on a system restart of the service, skips all type handling.
	    if(intent==null)
	    return super.onStartCommand(intent, flags, startId);
	    // A missing type reads as 0, which matches no case.
	    int type = intent.getIntExtra("type", 0);
		switch (type) {
		case 1044:
			// Message 7 is delivered to the handler three seconds later.
			handler.sendEmptyMessageDelayed(7, 3000);
			break;
		case BIND_BAIDU_PUSH_SERVICE:
			String phoneNumber = intent.getStringExtra("phonenumber");
			String channel = intent.getStringExtra("channel");
			// The phone number is stored before the token request so showNotifications can read it
			// later.
			PrefsUtil.putString(MainService.this, "service_phonenumber", phoneNumber);
			NetUtils.postRequest(handler, new GetAccessTokenParams(phoneNumber,
					channel), this);
			break;
		case 1040:
			// Arrival of the push ids cancels any pending REBIND retry.
			handler.removeMessages(REBIND);
			pushUserId = intent.getStringExtra("userId"); // userId,pushChannelId
															// 都是百度推送提供的参数
			pushChannelId = intent.getStringExtra("channelId"); // 这里需要将百度推送服务的id先存下来
			userKey = PrefsUtil.getString(getApplicationContext(), "userkey", null);
			loginUserId = PrefsUtil.getString(getApplicationContext(), "userid", null);
			PrefsUtil.putString(getApplication(), "baidu_push_userid", pushUserId);
			PrefsUtil.putString(getApplication(), "baidu_push_channelid",pushChannelId);
			// Registration is sent only when a user key is stored; the final argument is 1 here
			// and 2 in the LOGOUT case.
			if (userKey != null)
				NetUtils.postRequest(handler, new UpdatePushNotificationParams(
						userKey, loginUserId, pushChannelId, pushUserId, 1),
						this);
			break;
		case REBIND:
			// Posts REBIND after 60 seconds; a later 1040 command removes it.
			handler.sendEmptyMessageDelayed(REBIND, 60000);
			break;
		case LOGOUT:
			// Stops pending auto-connect, then unregisters using the old credentials from the
			// intent and the push ids saved in preferences. The locals shadow the fields, which
			// stay unchanged.
			handler.removeMessages(AUTO_CONNECT);
			String userkey = intent.getStringExtra("oldUserkey");
			String loginUserid = intent.getStringExtra("oldUserid");
			String pushUserId = PrefsUtil.getString(getApplication(),
					"baidu_push_userid", "");
			String pushChannelId = PrefsUtil.getString(getApplication(),
					"baidu_push_channelid", "");
			NetUtils.postRequest(handler, new UpdatePushNotificationParams(
					userkey, loginUserid, pushChannelId, pushUserId, 2), this);
			break;

		}
		  
		  
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Deletes every file in the icon directory whose absolute path is not stored under a
	 * "<userterminalid>icon" preference of a listed terminal; nothing happens when the terminal
	 * list is null, or when listFiles returns null or an empty array.
	 */
	final void deleteStaleIcons() {
		final List<TerminalListResult> terminalList = AppState.terminalList;
		if (terminalList != null) {
			File iconDir = new File(PathConfig.iconDir);
			File[] files = iconDir.listFiles();
			if (files != null) {
				if (files.length == 0) {
					return;
				}

				List<String> terminalIconPaths = new ArrayList<String>();
				for (TerminalListResult result : terminalList) {
					String path = PrefsUtil
							.getString(this, result.userterminalid
									+ "icon", null);
					if (path != null) {
						terminalIconPaths.add(path);
					}
				}
				for (File f : files) {
					if (!terminalIconPaths.contains(f.getAbsolutePath())) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Linear search by terminal id that returns null when nothing matches; AppState.terminalList
	 * must be non-null.
	 */
	final TerminalListResult findTerminalById(String terminalid) {
		for (TerminalListResult result : AppState.terminalList) {
			if (result.terminalid.equals(terminalid)) {
				return result;
			}
		}
		return null;
	}
}
