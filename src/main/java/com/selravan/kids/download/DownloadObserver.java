/*
 * Turns each state change reported by an observed DownloadTask into queue updates on the manager
 * and a call to the request's listener. Cancel, failure, pause and finish take the item out of the
 * running map; failure, pause and finish then start waiting tasks to fill the freed slot.
 */
package com.selravan.kids.download;

import android.content.ContentValues;

import java.util.Observable;
import java.util.Observer;

/**
 * 任务观察者，观察{@link DownloadTask}
 * 
 * 
 */
class DownloadObserver implements Observer {
	final DownloadManager manager;

	DownloadObserver(DownloadManager manager) {
		this.manager = manager;
	}

	public void observeTask(DownloadTask task) {
		task.addObserver(this);
	}

	@Override
	public void update(Observable o, Object data) {
		DownloadTask task = (DownloadTask) o;
		switch (task.getState()) {
		case 3: // canceled
			DownloadItem item = manager.findRunning(task.getUrl(), true);
			if (item != null) {
				if (item.request.listener != null)
					item.request.listener.onCancelDown(item.request);
			}
			break;
		case 4: // failed
			// If the task fails, save the download breakpoint
			item = manager.findRunning(task.getUrl(), true);
			// The saved offset is what DownloadManager reads back as the breakpoint on the next
			// download of this URL.
			ContentValues values = new ContentValues();
			values.put("url", task.getUrl());
			values.put("breakpoint", task.getOffset());
			values.put("savePath", task.getSaveDir());
			manager.database.saveOrUpdate("download", values, "url");
			if (item != null) {
				if (item.request.listener != null)
					item.request.listener.onDownError(task.getOffset(), task.getProgress(), item.request);
			}
			manager.startWaitingTasks();
			break;
		case 1: // paused
			item = manager.findRunning(task.getUrl(), true);
			if (item != null) {
				if (item.request.listener != null) {
					// The item is kept in pausedTasks only when it has a listener.
					manager.pausedTasks.put(item.request.url, item);
					item.request.listener.onPauseDown(item.request);
				}
			}
			manager.startWaitingTasks();
			break;
		case 0: // running
			// Progress leaves the item running, so it is looked up without removal.
			item = manager.findRunning(task.getUrl(), false);
			if (item != null) {
				if (item.request.listener != null)
					item.request.listener.onDowning(task.getOffset(), task.getTotalLength(), task.getProgress(), item.request);
			}
			break;
		case 2: // finished
			// Deletes the saved breakpoint, so a later download of the URL starts at 0.
			manager.database.deleteByColumn("download", "url", task.getUrl());
			item = manager.findRunning(task.getUrl(), true);
			if (item != null) {
				if (item.request.listener != null)
					item.request.listener.onDownFinished(item.request);
			}
			manager.startWaitingTasks();
			break;
		}
	}
}
