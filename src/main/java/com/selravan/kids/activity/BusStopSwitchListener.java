/*
 * Toggles the clicked view's selected state and stores the matching locus type, 2 or 1, in the
 * activity's locusType field.
 */
package com.selravan.kids.activity;

import android.view.View;

/**
 * 站点开关：开时查询类型2(含停留点)，关时类型1(最新轨迹)
 */
class BusStopSwitchListener implements View.OnClickListener {
	final MyMainActivity activity;

	BusStopSwitchListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
		activity.locusType = v.isSelected() ? 2 : 1;
	}
}
