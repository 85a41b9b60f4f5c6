/*
 * Advances track playback by one point per message. It draws the current point if it has no marker
 * yet, shows its info, moves to the next link and adds one to the progress bar. At the end of the
 * list it marks playback finished and restores the play button.
 */
package com.selravan.kids.extra;

import android.os.Handler;
import android.os.Message;

import com.selravan.kids.R;

/**
 * 1：画出当前点，进度加一，到终点后停止
 */
class PlayHandler extends Handler {
	final TrackMapController controller;

	PlayHandler(TrackMapController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages other than 1 are ignored, as are messages that arrive while paused or after the
		// list is used up, so a stray message after a stop does nothing.
		if (msg.what != 1 || !controller.playing || controller.currentPoint == null)
			return;
		if (controller.markerOptionsMap.get(controller.currentPoint) == null) {
			controller.addLocusPoint(controller.currentPoint, false);
		}
		controller.showLocusInfo(controller.currentPoint, false);
		controller.currentPoint = controller.currentPoint.next;
		controller.progressBar.setProgress(controller.progressBar.getProgress() + 1);
		// The progress bar has already counted the last point before this check runs.
		if (controller.currentPoint == null) {
			controller.finished = true;
			controller.playing = false;
			controller.playButton.setBackgroundResource(R.drawable.selravan_play_select);
		}
	}
}
