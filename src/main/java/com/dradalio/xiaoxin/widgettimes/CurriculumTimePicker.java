/*
 * Configures the week, start-period and end-period wheels found in a given view; each shows a
 * label array and starts at a clamped index. Listeners copy every wheel change back into the
 * public index fields, which callers read once the user is done. Use the constructor that takes a
 * view before initPicker, since the no-argument one leaves the view and the arrays null. Set
 * screenHeight before initPicker for the height rule to apply.
 */
package com.dradalio.xiaoxin.widgettimes;

import android.view.View;
import android.widget.NumberPicker;

import com.dradalio.xiaoxin.R;

/**
 * 上课时间选择(布局 curriculum_setting): 星期、开始节次、结束节次三个滚轮。
 * weekIndex 0 为周一 … 6 为周日, startIndex/endIndex 从 0 起, 随滚轮变化。
 */
public class CurriculumTimePicker {

	public int weekIndex = 0;
	public int startIndex = 0;
	public int endIndex = 0;
	/**
	 * 0 means unknown; initPicker then keeps the wheel heights given by the layout.
	 */
	public int screenHeight = 0;

	private View view;
	private String[] weeks, starts, ends;

	public CurriculumTimePicker() {
	}

	public CurriculumTimePicker(View view, String[] weeks, String[] starts, String[] ends, int weekIndex, int startIndex, int endIndex) {
		this.view = view;
		this.weeks = weeks;
		this.starts = starts;
		this.ends = ends;
		this.weekIndex = weekIndex;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public void initPicker() {
		NumberPicker weekPicker = (NumberPicker) view.findViewById(R.id.np_course_week);
		NumberPicker startPicker = (NumberPicker) view.findViewById(R.id.np_course_start);
		NumberPicker endPicker = (NumberPicker) view.findViewById(R.id.np_course_end);
		setUp(weekPicker, weeks, weekIndex);
		setUp(startPicker, starts, startIndex);
		setUp(endPicker, ends, endIndex);
		// 滚轮高度随屏幕: 约屏幕高度的四分之一
		if (screenHeight > 0) {
			// A screen 1920 px tall gives wheels 480 px tall.
			int h = screenHeight / 4;
			weekPicker.getLayoutParams().height = h;
			startPicker.getLayoutParams().height = h;
			endPicker.getLayoutParams().height = h;
		}
		weekPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				weekIndex = newVal;
			}
		});
		startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				startIndex = newVal;
			}
		});
		endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				endIndex = newVal;
			}
		});
	}

	private static void setUp(NumberPicker picker, String[] labels, int value) {
		// The old labels are cleared before the range changes, so a new range never meets a
		// shorter label array, which can make NumberPicker read past its end.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(labels.length - 1);
		picker.setDisplayedValues(labels);
		// The starting index is clamped to the labels: index 9 with seven labels shows index 6.
		picker.setValue(Math.max(0, Math.min(value, labels.length - 1)));
		// No wrapping, so scrolling stops at the first and last labels.
		picker.setWrapSelectorWheel(false);
	}
}
