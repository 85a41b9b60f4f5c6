/*
 * Runs as a started Android service that downloads the file at LocationConfig.url into
 * LocationConfig.saveDir through the shared DownloadManager, with itself as the listener. onCreate
 * prepares one notification; the download callbacks rebuild it with new text, post it under id 0,
 * send broadcasts and stop the service once the download finishes, fails, pauses or is cancelled.
 * The static isUpgrade and downloadFinish flags let other code see whether an update is in
 * progress or done.
 */
package com.selravan.kids.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selravan.kids.R;
import com.selravan.kids.db.AppDatabaseHelper;
import com.selravan.kids.util.LocationConfig;

import java.io.File;

/**
 * 升级apk
 * 
 * 
 */
public class UpgradeService extends Service implements DownloadListener {
	/** ON下载完毕 */
	public static String ACTION_UPGRADE_ONDOWNEFINISH = "com.dc.filter.upgradeOnDownFinish";
	/** ON下载开始 */
	public static String ACTION_UPGRADE_ONDOWNBEFORE = "com.dc.filter.upgradeOnDownBefore";
	/** ON下载错误 */
	public static String ACTION_UPGRADE_ONDOWNERROR = "com.dc.filter.upgradeOnError";
	/** ON下载中 */
	public static String ACTION_UPGRADE_ONDOWNING = "com.dc.filter.upgradeOnDowning";
	/** ON取消 */
	public static String ACTION_UPGRADE_ONCANCEL = "com.dc.filter.upgradeOnCancel";
	/** 是否在升级 */
	public static boolean isUpgrade = false;
	/** 下载是否完成 */
	public static boolean downloadFinish = false;
	/** 通知的漂浮文字 */
	public static String APP_NAME = "儿童卫士";

	/** 在通知栏的更新进度 */
	private NotificationManager notificationManager = null;
	/** 在通知栏要显示的内容 */
	private Notification notification = null;
	/** 这里用来启动 物件*/
	private Intent intent = null;
	/** 这里用来启动 物件*/
	private PendingIntent pendingIntent = null;

	private DownloadManager downloader;
	AppDatabaseHelper database;

	@Override
	public void onCreate() {
		// 通知类资源的获得
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		intent = new Intent();
		intent.setPackage(getPackageName());
		// Recent Android releases reject a PendingIntent created without a mutability flag; the
		// intent only names this package.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		notification.icon = R.drawable.icon;
		notification.tickerText = APP_NAME + "开始更新";
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;// 不允许用户手动删除掉这个
		// 为通知设置显示内容和点击事件，以达到这个通知能看到的效果
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(APP_NAME).setContentText("0%").setContentIntent(pendingIntent).build();
	}

	@Override
	public void onCancelDown(DownloadRequest request) {
		sendBroadcast(new Intent(ACTION_UPGRADE_ONCANCEL));
		stopSelf();
		isUpgrade = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onDownBefore() {
		sendBroadcast(new Intent(ACTION_UPGRADE_ONDOWNBEFORE));
	}

	@Override
	public void onDownError(long offset, float progress, DownloadRequest request) {
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(APP_NAME).setContentText("下载失败").setContentIntent(pendingIntent).build();
		// Reusing id 0 replaces the progress notification instead of adding another.
		notificationManager.notify(0, notification);
		stopSelf();
		isUpgrade = false;
	}

	/**
	 * 下载完成后广播文件路径并更新通知
	 */
	@Override
	public void onDownFinished(DownloadRequest request) {
		downloadFinish = true;
		Intent intent = new Intent(ACTION_UPGRADE_ONDOWNEFINISH);
		intent.setPackage(getPackageName());
		// Receivers get the downloaded file's full path from the filePath extra.
		intent.putExtra("filePath", request.filePath);
		sendBroadcast(intent);
		// 当下载结束后，就终止起服务
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(APP_NAME).setContentText("下载完成").setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);
		isUpgrade = false;
		stopSelf();
	}

	/**
	 * 修改显示的信息，提示用户正在下载哪个软件，进度多少
	 */
	@Override
	public void onDowning(long offset, long totalLength, float progress, DownloadRequest request) {
		isUpgrade = true;
		// The cast truncates, so 42.9 shows 42%; any value above 100 is shown as 99%.
		int pr = (int) progress;
		if (pr > 100)
			pr = 99;
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("正在下载").setContentText(pr + "%").setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);
	}

	@Override
	public void onPauseDown(DownloadRequest request) {
		isUpgrade = false;
		// Pausing stops the service without changing the notification.
		stopSelf();
	}

	public void onResumeDown(DownloadRequest request) {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start gets the singletons and asks for the download again; if the URL is already
		// queued, running or paused, the manager only swaps in this listener.
		isUpgrade = true;
		database = AppDatabaseHelper.getInstance(this.getApplication());
		downloader = DownloadManager.getInstance(this.getApplication(), database);
		try {
			// mkdirs failures and exceptions are ignored; the download proceeds either way.
			File saveDir = new File(LocationConfig.saveDir);
			if (!saveDir.exists())
				saveDir.mkdirs();
		} catch (Exception ignore) {
		}
		downloader.download(LocationConfig.url, LocationConfig.saveDir, this);
	}
}
