/*
 * Stores the time picker's result string unchanged in the main activity's endTimeParam field.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.datepicker.TimePickDialog;

class EndTimePickListener implements TimePickDialog.OnTimePickListener {
	final MyMainActivity activity;

	EndTimePickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimePicked(String param) {
		activity.endTimeParam = param;
	}
}
