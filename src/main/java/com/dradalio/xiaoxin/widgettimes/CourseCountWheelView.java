/*
 * A NumberPicker with only the two standard constructors and no added behaviour.
 */
package com.dradalio.xiaoxin.widgettimes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 数字滚轮(时、分等计数)。
 */
public class CourseCountWheelView extends NumberPicker {

	public CourseCountWheelView(Context context) {
		super(context);
	}

	public CourseCountWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
