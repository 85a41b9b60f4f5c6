/*
 * Builds year, month and day NumberPickers in code inside the view's timePicker1 layout, replacing
 * what was there. It keeps the day wheel's upper bound equal to the length of the selected month.
 * Call initDateTimePicker before getTime, which reads the three wheels and joins them with dashes.
 */
package com.dradalio.xiaoxin.widgettimes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.dradalio.xiaoxin.R;

/**
 * 足球作业的日期选择: 在 view 的 timePicker1 里放年、月、日三个滚轮。
 * initDateTimePicker 的月份从 0 开始(同 Calendar), getTime 返回 "yyyy-MM-dd"。
 */
public class FootTimeWheelMain {

	public int screenheight;

	private View view;
	private NumberPicker wv_year, wv_month, wv_day;

	public FootTimeWheelMain(View view) {
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.timePicker1);
		// Clearing first lets initDateTimePicker run again without stacking extra wheels.
		layout.removeAllViews();
		wv_year = picker(layout, 1900, 2100, year);
		wv_month = picker(layout, 1, 12, month + 1);
		// The day wheel starts as 1 to 31, so the initial day is clamped only to 31 here;
		// updateDayMax narrows it afterwards.
		wv_day = picker(layout, 1, 31, day);
		NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker p, int oldVal, int newVal) {
				updateDayMax();
			}
		};
		wv_year.setOnValueChangedListener(l);
		wv_month.setOnValueChangedListener(l);
		updateDayMax();
	}

	private void updateDayMax() {
		// The calendar is built on day 1 of the selected month, so getActualMaximum gives that
		// month's length: 28 or 29 for February, 30 or 31 otherwise.
		int max = new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setMaxValue(max);
	}

	private NumberPicker picker(LinearLayout layout, int min, int max, int value) {
		NumberPicker p = new NumberPicker(view.getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(Math.max(min, Math.min(max, value)));
		// Zero width with weight 1 shares the row equally among the wheels.
		layout.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return p;
	}

	public String getTime() {
		// The year is not padded; month and day get two digits from two().
		return wv_year.getValue() + "-" + two(wv_month.getValue()) + "-" + two(wv_day.getValue());
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
