/*
 * Builds five Wheel pickers in code, for year, month, day, hour and minute, inside the view's
 * timePicker1 layout, replacing its old children. Year and month listeners reset the day wheel's
 * maximum to the selected month's length. getTime joins the current values into a local date-time
 * string with the seconds fixed at 00. The wheels are public fields and stay null until
 * initDateTimePicker has run.
 */
package com.dradalio.xiaoxin.widgettimes;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import com.dradalio.xiaoxin.R;

/**
 * 年月日时分的时间选择: 在 view 的 timePicker1 里放五个滚轮。
 * 滚轮的 getCurrentItem() 是从 0 起的位置(年份要加 START_YEAR, 月、日要加 1)。
 * initDateTimePicker 的月份从 0 开始(同 Calendar), getTime 返回 "yyyy-MM-ddTHH:mm:ss"。
 */
public class TimeWheelMain {

	/**
	 * Year wheel bounds; a year outside them is clamped when the wheel is created.
	 */
	public static final int START_YEAR = 1990;
	public static final int END_YEAR = 2100;

	public int screenheight;
	public Wheel wv_year, wv_month, wv_day, wv_hours, wv_mins;

	private View view;

	public TimeWheelMain(View view) {
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.timePicker1);
		layout.removeAllViews();
		wv_year = wheel(layout, START_YEAR, END_YEAR, year);
		wv_month = wheel(layout, 1, 12, month + 1);
		// Up to 31 at first; updateDayRange narrows it to the month below.
		wv_day = wheel(layout, 1, 31, day);
		wv_hours = wheel(layout, 0, 23, h);
		wv_mins = wheel(layout, 0, 59, m);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		wv_year.setOnValueChangedListener(dayRange);
		wv_month.setOnValueChangedListener(dayRange);
		updateDayRange();
	}

	private void updateDayRange() {
		Calendar c = Calendar.getInstance();
		// clear() removes the time of day, and day 1 keeps set from rolling over, so the maximum
		// is the selected month's length.
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private Wheel wheel(LinearLayout layout, int min, int max, int value) {
		Wheel w = new Wheel(view.getContext());
		w.setMinValue(min);
		w.setMaxValue(max);
		// Clamped before setValue: hour 25 becomes 23.
		w.setValue(Math.max(min, Math.min(max, value)));
		layout.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return w;
	}

	public String getTime() {
		// Month 3, day 7, hour 9 and minute 5 give 03, 07 and 09:05:00, with 'T' between the date
		// and the time.
		return wv_year.getValue() + "-" + two(wv_month.getValue()) + "-" + two(wv_day.getValue()) + "T"
				+ two(wv_hours.getValue()) + ":" + two(wv_mins.getValue()) + ":00";
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** 滚轮: 当前位置从 0 起 */
	public static class Wheel extends NumberPicker {

		public Wheel(Context context) {
			super(context);
		}

		public int getCurrentItem() {
			// Offset from the minimum: the year wheel at START_YEAR + 5 returns 5, and month 3
			// returns 2.
			return getValue() - getMinValue();
		}
	}
}
