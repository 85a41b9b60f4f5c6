/*
 * Single-choice handler for the semester settings page.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 学期设置页面的班级单选: 选中的班级成为要设置的班级(提交地址里的 classId), 名称填进页面。
 */
public class ClassChoiceListener2 implements DialogInterface.OnClickListener {

	private SemesterSettingActivity activity;
	private String[] names;

	public ClassChoiceListener2(SemesterSettingActivity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedClassIndex = which;
		// which indexes both classMemberships and names, so the two must list the classes in the
		// same order.
		activity.classId = activity.classMemberships.get(which).classId;
		// Also updates userInfo.className, so later reads of userInfo see the chosen class.
		activity.userInfo.className = names[which];
		activity.classNameText.setText(names[which]);
		dialog.dismiss();
	}
}
