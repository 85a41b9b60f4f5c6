/*
 * Periodic tick on a Handler: startTimer posts a runnable after delay, and each run sends a
 * message with arg1 = 0 and reposts itself after period until stopTimer.
 */
package com.galverex.mytools.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器: startTimer 后先等 delay 毫秒, 然后每 period 毫秒向给定的 Handler 发一条 arg1 = 0 的消息,
 * 直到 stopTimer。消息在该 Handler 的线程上处理。
 */
public class MyTimer {

	private Handler mHandler;
	private long delay = 0;
	/**
	 * Read again at every repost, so setPeriod also changes a timer that is already running from
	 * its next tick.
	 */
	private long period = 1000;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Covers a run that was already taken off the queue when stopTimer removed the
			// callbacks.
			if (!running) {
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			if (running) {
				mHandler.postDelayed(this, period);
			}
		}
	};

	public MyTimer(Handler handler) {
		mHandler = handler;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public void startTimer() {
		// Stopping first removes any pending tick, so repeated starts never run two chains at
		// once.
		stopTimer();
		running = true;
		mHandler.postDelayed(tick, delay);
	}

	public void stopTimer() {
		running = false;
		mHandler.removeCallbacks(tick);
	}
}
