/*
 * Only flips the view's selected state; MainHandler reads lineSwitch.isSelected when it starts
 * playback.
 */
package com.selravan.kids.activity;

import android.view.View;

/**
 * 连线开关：选中时回放不画线
 */
class LineSwitchListener implements View.OnClickListener {
	final MyMainActivity activity;

	LineSwitchListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
	}
}
