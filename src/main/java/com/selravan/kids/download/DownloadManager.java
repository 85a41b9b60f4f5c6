/*
 * Queues and runs downloads keyed by URL through one shared instance. download() reads any saved
 * breakpoint from the database, registers the new task with the observer and appends it to the
 * waiting queue; startWaitingTasks moves queued items into the running map, at most maxConcurrent
 * at a time. The observer takes items out of the running map when their tasks cancel, fail, pause
 * or finish, parks paused ones in pausedTasks and, except after a cancel, refills the freed slots.
 */
package com.selravan.kids.download;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.selravan.kids.db.AppDatabaseHelper;

import java.util.HashMap;
import java.util.Vector;

/**
 * 下载管理器
 * 
 * 
 */
public class DownloadManager {

	private static DownloadManager instance = null;

	private int maxConcurrent = 3;
	private Vector<DownloadItem> waitingTasks = new Vector<DownloadItem>(10);
	private HashMap<String, DownloadItem> runningTasks = new HashMap<String, DownloadItem>(maxConcurrent);
	HashMap<String, DownloadItem> pausedTasks = new HashMap<String, DownloadItem>();
	private DownloadObserver observer = new DownloadObserver(this);
	private Application application;
	AppDatabaseHelper database;

	/**
	 * Arguments are used only by the first call; later calls return the existing instance whatever
	 * they pass.
	 */
	public static synchronized DownloadManager getInstance(Application app, AppDatabaseHelper database) {
		if (instance == null) {
			instance = new DownloadManager(app, database);
		}
		return instance;
	}

	private DownloadManager(Application app, AppDatabaseHelper database) {
		this.application = app;
		this.database = database;
	}

	/**
	 * Returns the offset saved for the URL, or 0 when no row exists or any query error occurs; the
	 * cursor is closed either way.
	 */
	private long queryBreakpoint(String url) {
		Cursor cursor = null;
		long breakpoint = 0;
		try {
			cursor = database.queryByColumn("download", "url", url);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				breakpoint = cursor.getLong(cursor.getColumnIndexOrThrow("breakpoint"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return breakpoint;
	}

	public void download(String url, String saveDir, DownloadListener listener) {
		if (!containsTask(url)) {
			long breakpoint = queryBreakpoint(url);
			DownloadRequest request = new DownloadRequest(url, saveDir, breakpoint, listener);
			DownloadTask task = new DownloadTask(this, request);

			// Registered before the task is queued, so the state changes that follow start()
			// already reach the observer.
			observer.observeTask(task);
			waitingTasks.add(new DownloadItem(task, request));
			startWaitingTasks();
		} else { // 此时只需更改监听即可
			updateListener(url, listener);
		}
	}

	final DownloadItem findRunning(String url, boolean isRemove) {
		DownloadItem item = runningTasks.get(url);
		if (item != null) {
			if (isRemove)
				runningTasks.remove(url);
			return item;
		}
		return null;
	}

	private DownloadItem findWaiting(String url, boolean isRemove) {
		// A probe item is enough because DownloadItem equality compares only request URLs, which
		// lets indexOf find the queued entry.
		DownloadItem item = new DownloadItem(url);
		int index = waitingTasks.indexOf(item);
		if (index != -1) {
			if (isRemove)
				return waitingTasks.remove(index);
			else
				return waitingTasks.get(index);
		}
		return null;
	}

	private DownloadItem findPaused(String url, boolean isRemove) {
		DownloadItem item = pausedTasks.get(url);
		if (item != null) {
			if (isRemove)
				pausedTasks.remove(url);
			return item;
		}
		return null;
	}

	final synchronized void startWaitingTasks() {
		if (waitingTasks.isEmpty())
			return;

		if (runningTasks.size() >= maxConcurrent)
			return;

		// Example: cap 3, one running and five waiting gives count = min(5, 2) = 2, so the two
		// oldest waiting items start.
		int count = Math.min(waitingTasks.size(), maxConcurrent - runningTasks.size());

		for (int i = 0; i < count; i++) {
			DownloadItem item = waitingTasks.remove(0);
			// Stored in the running map before start(), so the observer's findRunning can locate
			// the item once the task reports.
			runningTasks.put(item.request.url, item);

			item.task.start();
		}
	}

	private boolean containsTask(String url) {
		// Paused URLs count too, so download() on a paused URL only swaps its listener and does
		// not queue it again.
		return findWaiting(url, false) != null || findRunning(url, false) != null
				|| findPaused(url, false) != null;
	}

	/**
	 * Replaces the listener on the first match, checking waiting, then running, then paused;
	 * unknown URLs are ignored.
	 */
	public synchronized void updateListener(String url, DownloadListener listener) {
		DownloadItem item = findWaiting(url, false);
		if (item != null) {
			item.request.listener = listener;
			return;
		}
		item = findRunning(url, false);
		if (item != null) {
			item.request.listener = listener;
			return;
		}
		item = findPaused(url, false);
		if (item != null) {
			item.request.listener = listener;
			return;
		}
	}

	/**
	 * 检查当前网络是否为wap接入
	 * 
	 * @return
	 */
	public boolean isWapNetwork() {
		if (application != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) application
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any exception, such as having no active network, ends in false.
			try {
				String extra = connectivityManager.getActiveNetworkInfo().getExtraInfo();
				if (extra != null && extra.trim().length() > 0) {
					extra = extra.toLowerCase();
					// Drops anything after a colon at index 2 or later, then tests the suffix; for
					// example "netwap:8080" becomes "netwap" and returns true.
					int p = extra.indexOf(":");
					if (p > 1)
						extra = extra.substring(0, p);
					if (extra.endsWith("wap")) {
						return true;
					}
				}
			} catch (Exception e) {
			}
		}

		return false;
	}
}
