/*
 * Records each checkbox change in activity.checked. which indexes that array directly, so it needs
 * one slot for each item in the dialog.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 选发布对象: 勾选或取消一个班级时记在 activity.checked 里。
 */
public class ClassMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	private PublishClazzActivity activity;

	public ClassMultiChoiceListener(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		activity.checked[which] = isChecked;
	}
}
