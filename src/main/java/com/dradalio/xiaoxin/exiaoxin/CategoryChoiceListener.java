/*
 * Click handler for the publish-type picker. It stores the chosen index and label on
 * PublishClazzActivity and shows the label; which must be a valid index into items, so items has
 * to match the dialog's entries.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 选发布类型("班级作业"/"班级通知"): 记下类型和序号, 显示在类型一栏, 关闭对话框。
 */
public class CategoryChoiceListener implements DialogInterface.OnClickListener {

	private PublishClazzActivity activity;
	private String[] items;

	public CategoryChoiceListener(PublishClazzActivity activity, String[] items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.typeIndex = which;
		activity.publishType = items[which];
		activity.typeText.setText(items[which]);
		dialog.dismiss();
	}
}
