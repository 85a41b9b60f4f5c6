/*
 * Builds a fixed 42-cell month grid in the constructor and then only reads it. dayNumber holds the
 * day label of every cell, and dayOfWeek and daysOfMonth mark which cells belong to the shown
 * month. getView colours in-month, today and clicked cells differently, with the clicked cell
 * taking priority. setCurrentFlag only stores the index, so the caller must refresh the grid to
 * see the change.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.Calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 考勤日历：一个月排成 6 行 7 列(周日在前)，前后空出的格子显示上月和下月的日子(灰色)。
 * 显示的月份 = 当前年月再跳 jumpYear 年、jumpMonth 月。
 * 位置按"前面还有一行星期名(7 格)"计：本月第一天是 getStartPositon()，最后一天是 getEndPosition()，
 * 所以网格里第 p 格对应位置 p + 7。
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Six weeks of seven days. The worst case, a month starting on Saturday (dayOfWeek 6) with 31
	 * days, fills cells 0 to 36, so the grid always fits.
	 */
	private static final int CELLS = 42;

	private Context context;
	private Resources res;
	private String[] dayNumber = new String[CELLS];
	private int showYear;
	private int showMonth;
	private int dayOfWeek;// 本月第一天是星期几(周日为 0)
	private int daysOfMonth;
	private int todayPosition = -1;
	private int clickPosition = -1;

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c) {
		this.context = context;
		this.res = res;
		Calendar c = Calendar.getInstance();
		c.clear();
		// Starts from day 1 of the base month (Calendar months are 0-based, hence the -1). Adding
		// jumpMonth through Calendar rolls across years, so month_c 12 with jumpMonth 1 gives
		// January of the following year.
		c.set(year_c + jumpYear, month_c - 1, 1);
		c.add(Calendar.MONTH, jumpMonth);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so the result is the number of leading cells taken by the
		// previous month.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Steps back one month only to learn its length for the leading cells. The shown month's
		// values were already read.
		c.add(Calendar.MONTH, -1);
		int daysOfLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < CELLS; i++) {
			if (i < dayOfWeek) {
				// Leading cells count up to the last day of the previous month. With dayOfWeek 3
				// and a 30-day previous month, cells 0, 1 and 2 get 28, 29 and 30.
				dayNumber[i] = String.valueOf(daysOfLastMonth - dayOfWeek + 1 + i);
			} else if (i < dayOfWeek + daysOfMonth) {
				dayNumber[i] = String.valueOf(i - dayOfWeek + 1);
			} else {
				// Trailing cells restart at 1 for the next month.
				dayNumber[i] = String.valueOf(i - dayOfWeek - daysOfMonth + 1);
			}
		}
		if (showYear == year_c && showMonth == month_c) {
			// Today is marked only when the shown month is the base month. The day_c-th day sits
			// at cell dayOfWeek + day_c - 1.
			todayPosition = dayOfWeek + day_c - 1;
		}
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		tv.setText(dayNumber[position]);
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		tv.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
		// A clicked cell overrides the today highlight and the grey or black text colour.
		if (position == clickPosition) {
			tv.setBackgroundColor(0xFF1E90FF);
			tv.setTextColor(Color.WHITE);
		} else if (position == todayPosition) {
			tv.setBackgroundColor(0xFFFFD580);
		} else {
			tv.setBackgroundColor(Color.TRANSPARENT);
		}
		return tv;
	}

	/** 点中的格子的日子(网格里的位置) */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/** 标出点中的格子 */
	public void setCurrentFlag(int position) {
		clickPosition = position;
	}

	/** 本月第一天的位置(含前面的一行星期名) */
	public int getStartPositon() {
		// Adds 7 for the weekday-name row that precedes the grid. With dayOfWeek 3 and 31 days,
		// the start is 10 and the end is 10 + 31 - 1 = 40.
		return dayOfWeek + 7;
	}

	/** 本月最后一天的位置(含前面的一行星期名) */
	public int getEndPosition() {
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
