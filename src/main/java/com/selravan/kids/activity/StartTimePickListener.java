/*
 * Stores the string chosen in the time picker on the main activity as its start-time parameter,
 * with no parsing.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.datepicker.TimePickDialog;

class StartTimePickListener implements TimePickDialog.OnTimePickListener {
	final MyMainActivity activity;

	StartTimePickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimePicked(String param) {
		activity.startTimeParam = param;
	}
}
