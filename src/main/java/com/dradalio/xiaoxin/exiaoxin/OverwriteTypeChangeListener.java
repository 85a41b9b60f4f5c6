/*
 * Keeps the chosen conflict mode per add-course screen in a static WeakHashMap. getType can then
 * be called from other listeners without a reference to this one, and a discarded screen's entry
 * can be collected.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.WeakHashMap;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 课程冲突时的提交方式: 选"覆盖"为 1(替换该时间已有的课程), 选"保留"为 2(与已有课程并存);
 * 提交按钮(CheckSubmitClickListener)按所选方式再次提交。
 */
public class OverwriteTypeChangeListener implements RadioGroup.OnCheckedChangeListener {

	private static final WeakHashMap<AddCourseActivity, Integer> types = new WeakHashMap<AddCourseActivity, Integer>();

	private AddCourseActivity activity;
	private RadioButton replaceBtn, insertBtn;

	public OverwriteTypeChangeListener(AddCourseActivity activity, RadioButton replaceBtn, RadioButton insertBtn) {
		this.activity = activity;
		this.replaceBtn = replaceBtn;
		this.insertBtn = insertBtn;
		// Seeds the map from the buttons' initial state; if neither button is checked, the mode
		// defaults to replace (1).
		types.put(activity, replaceBtn.isChecked() ? 1 : insertBtn.isChecked() ? 2 : 1);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the insert button's counts as replace (1).
		types.put(activity, checkedId == insertBtn.getId() ? 2 : 1);
	}

	/** 该页面所选的提交方式, 未选时为覆盖(1) */
	static int getType(AddCourseActivity activity) {
		Integer type = types.get(activity);
		return type == null ? 1 : type;
	}
}
