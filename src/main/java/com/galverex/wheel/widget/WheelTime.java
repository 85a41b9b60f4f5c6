/*
 * Shows hour (0-23) and minute (0-59) NumberPickers side by side, both built and added at
 * construction, so the row is complete with no further calls. initDateTimePicker sets them, and
 * getHour and getMinute read them back.
 */
package com.galverex.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 时间滚轮: 时、分
 */
public class WheelTime extends LinearLayout {

	public int screenheight;

	private NumberPicker wv_hours, wv_mins;

	public WheelTime(Context context) {
		super(context);
		init(context);
	}

	public WheelTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		wv_hours = new NumberPicker(context);
		wv_hours.setMinValue(0);
		wv_hours.setMaxValue(23);
		wv_mins = new NumberPicker(context);
		wv_mins.setMinValue(0);
		wv_mins.setMaxValue(59);
		addView(wv_hours);
		addView(wv_mins);
	}

	/**
	 * Unlike WheelDate's method of the same name, this only sets values and never adds or removes
	 * views.
	 */
	public void initDateTimePicker(int h, int m) {
		wv_hours.setValue(h);
		wv_mins.setValue(m);
	}

	public int getHour() {
		return wv_hours.getValue();
	}

	public int getMinute() {
		return wv_mins.getValue();
	}
}
