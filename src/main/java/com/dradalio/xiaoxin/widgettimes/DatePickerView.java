/*
 * Drives the year, month and day NumberPickers found in a view. setDate sets their ranges and
 * values. A shared listener on year and month recomputes the last day of the selected month
 * whenever either changes, so the day wheel's maximum follows the month. getDate formats the three
 * values. Set data before setDate to use a fixed year range; without it the range is ten years
 * around the given year.
 */
package com.dradalio.xiaoxin.widgettimes;

import java.util.Calendar;

import android.view.View;
import android.widget.NumberPicker;

import com.dradalio.xiaoxin.R;

/**
 * 年、月、日三个滚轮的日期选择(布局 alert_date): data 为可选的年份范围 {最早, 最晚};
 * 换年或换月时日的上限随该月天数变化。
 */
public class DatePickerView {

	public int[] data;
	private NumberPicker yearPicker, monthPicker, dayPicker;

	public DatePickerView(View view) {
		yearPicker = (NumberPicker) view.findViewById(R.id.np_year);
		monthPicker = (NumberPicker) view.findViewById(R.id.np_month);
		dayPicker = (NumberPicker) view.findViewById(R.id.np_day);
		NumberPicker.OnValueChangeListener l = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(l);
		monthPicker.setOnValueChangedListener(l);
	}

	/** month 从 0 起(同 Calendar) */
	public void setDate(int year, int month, int day) {
		// The range is widened to include the given year even when it lies outside data, so
		// setValue is not clamped to a different year.
		int min = data != null ? Math.min(data[0], year) : year - 10;
		int max = data != null ? Math.max(data[1], year) : year + 10;
		yearPicker.setMinValue(min);
		yearPicker.setMaxValue(max);
		yearPicker.setValue(year);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// The wheel shows months 1 to 12 while the argument is 0-based like Calendar, hence the
		// +1.
		monthPicker.setValue(month + 1);
		dayPicker.setMinValue(1);
		// The day maximum has to be known before the day is set: day 31 in a 30-day month is cut
		// to 30.
		updateDays();
		dayPicker.setValue(Math.min(day, dayPicker.getMaxValue()));
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, and day 1 keeps set from rolling into the next
		// month, so getActualMaximum gives the selected month's length, e.g. 29 for February of a
		// leap year.
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 选中的日期, yyyy-MM-dd */
	public String getDate() {
		// Zero-padded: month 3 and day 7 come out as 03 and 07.
		return String.format("%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
	}
}
