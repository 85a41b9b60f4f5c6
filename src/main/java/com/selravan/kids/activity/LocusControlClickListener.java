/*
 * Maps three player buttons to mapController calls; play calls startPlayback with only null and
 * false arguments, unlike MainHandler, which passes the track and the control views.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.selravan.kids.R;

/**
 * 轨迹播放控件：播放/暂停、上一个点、下一个点
 */
class LocusControlClickListener implements View.OnClickListener {
	final MyMainActivity activity;

	LocusControlClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.locus_play_contol_play_iv) {
			if (activity.mapController.isPlaying())
				activity.mapController.pausePlayback();
			else
				activity.mapController.startPlayback(null, false, null, null, null, null);
		} else if (id == R.id.locus_play_contol_playPre_iv) {
			activity.mapController.stepBackward();
		} else if (id == R.id.locus_play_contol_playNext_iv) {
			activity.mapController.stepForward();
		}
	}
}
