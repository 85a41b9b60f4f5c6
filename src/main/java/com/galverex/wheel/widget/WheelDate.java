/*
 * Shows a horizontal row of NumberPickers for year, month and day, plus hour and minute when
 * asked, and returns the choice as text. initDateTimePicker picks which pickers are shown and sets
 * their values; before it runs, getTime reports "1900-01-01". Changing the year or month resets
 * the day picker's maximum.
 */
package com.galverex.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期(和时间)滚轮: 年、月、日, hasTime 时再加时、分。
 * 月份为 1-12。getTime 返回 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"。
 */
public class WheelDate extends LinearLayout {

	public int screenheight;

	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasTime = false;

	public WheelDate(Context context) {
		super(context);
		init(context);
	}

	public WheelDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		wv_year = picker(context, 1900, 2100);
		wv_month = picker(context, 1, 12);
		wv_day = picker(context, 1, 31);
		wv_hours = picker(context, 0, 23);
		wv_mins = picker(context, 0, 59);
		NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(l);
		wv_month.setOnValueChangedListener(l);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months start at 0, hence month - 1: 2024 and 2 give February 2024, whose
		// maximum is 29, while 2023 gives 28.
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker picker(Context context, int min, int max) {
		NumberPicker p = new NumberPicker(context);
		p.setMinValue(min);
		p.setMaxValue(max);
		return p;
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m, boolean hasTime) {
		this.hasTime = hasTime;
		// Clearing first means repeated calls don't add the pickers twice.
		removeAllViews();
		addView(wv_year);
		addView(wv_month);
		addView(wv_day);
		wv_year.setValue(year);
		wv_month.setValue(month);
		// The day range must fit the new month before the day is set, or a shorter month left from
		// earlier could cut 31 down.
		updateDays();
		wv_day.setValue(day);
		if (hasTime) {
			addView(wv_hours);
			addView(wv_mins);
			wv_hours.setValue(h);
			wv_mins.setValue(m);
		}
	}

	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// For 2024-3-5 with 9:30 this builds "2024-03-05 09:30".
		sb.append(wv_year.getValue()).append("-")
				.append(two(wv_month.getValue())).append("-")
				.append(two(wv_day.getValue()));
		if (hasTime) {
			sb.append(" ").append(two(wv_hours.getValue())).append(":").append(two(wv_mins.getValue()));
		}
		return sb.toString();
	}

	/**
	 * 7 gives "07"; 12 stays "12".
	 */
	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
