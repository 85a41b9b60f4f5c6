/*
 * Seek bar listener for track playback in which only releasing the thumb acts. It moves the map
 * controller to the point at the bar's current progress, and changes during dragging are ignored.
 */
package com.selravan.kids.activity;

import android.widget.SeekBar;

/**
 * 拖动轨迹进度条时跳到对应的点
 */
class TerminalDataLoader implements SeekBar.OnSeekBarChangeListener {
	final MyMainActivity activity;

	TerminalDataLoader(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.mapController.seekTo(seekBar.getProgress(), true);
	}
}
