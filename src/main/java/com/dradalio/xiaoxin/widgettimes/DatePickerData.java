/*
 * Returns the year range for date pickers as a two-element array, ten years on either side of the
 * current year from the default calendar.
 */
package com.dradalio.xiaoxin.widgettimes;

import java.util.Calendar;

import android.content.Context;

/**
 * 日期选择器可选的年份范围: 今年前后各 10 年。
 */
public class DatePickerData {

	private Context context;

	public DatePickerData(Context context) {
		this.context = context;
	}

	/** {最早年份, 最晚年份} */
	public int[] getData() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return new int[] { year - 10, year + 10 };
	}
}
