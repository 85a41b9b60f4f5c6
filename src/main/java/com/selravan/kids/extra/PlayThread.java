/*
 * Background loop that posts message 1 to the controller's PlayHandler once a second until
 * playback stops or the controller is destroyed; the drawing itself runs on the handler's thread.
 */
package com.selravan.kids.extra;

/**
 * 轨迹回放：播放期间每秒让PlayHandler前进一个点
 */
class PlayThread extends Thread {
	final TrackMapController controller;

	PlayThread(TrackMapController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		while (controller.playing && !controller.destroyed) {
			controller.playHandler.sendEmptyMessage(1);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the loop at once.
				return;
			}
		}
	}
}
