/*
 * One click handler shared by the map screen's bottom buttons, dispatching on view id and calling
 * into MyMainActivity. It keeps only the controlShown toggle; the refresh button also uses the
 * activity's refreshEnabled flag as a lock.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.view.View;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;

/**
 * 地图底部按钮：1定位 2轨迹 3监听 4搜索(选中的地点回到地图)；切换按钮在操作栏和播放控件间切换
 */
class ActionBarClickListener implements View.OnClickListener {
	final MyMainActivity activity;
	private boolean controlShown = true;

	ActionBarClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fragment_baidumap_actionbar_ll1) {
			// Locked until MainHandler sets refreshEnabled back, on a location reply with no body
			// or on the message 99 posted below.
			if (!activity.refreshEnabled)
				return;
			activity.refreshEnabled = false;
			v.setEnabled(false);
			activity.showRequestLocation();
			// Message 99 arrives 60 s later as a timeout that unlocks refresh and shows a toast.
			activity.getMainHandler().sendEmptyMessageDelayed(99, 60000);
			// With a terminal selected, refresh traces that one; otherwise all locations are
			// requested.
			if (AppState.selectedTerminal != null)
				activity.startTraceMode();
			else
				activity.requestLocations();
		} else if (id == R.id.fragment_baidumap_actionbar_ll2) {
			if (AppState.selectedTerminal == null)
				return;
			v.setEnabled(false);
			activity.showTrackChangeLayout();
		} else if (id == R.id.fragment_baidumap_actionbar_ll3) {
			if (AppState.selectedTerminal == null)
				return;
			v.setEnabled(false);
			activity.showSetMonitor();
		} else if (id == R.id.fragment_baidumap_actionbar_ll4) {
			activity.startActivityForResult(new Intent(activity, SearchActivity.class), 4);
		} else if (id == R.id.bottom_change_btn) {
			if (controlShown)
				activity.showBottom();
			else
				activity.showControl();
			// Starts true, so the first tap shows the bottom bar and the next brings the controls
			// back.
			controlShown = !controlShown;
		}
	}
}
