/*
 * Cancel button of the class-target dialog.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 取消选发布对象: 打开对话框时已清空 classIds, 这里把勾选和对象一栏也清空, 使三者一致。
 */
public class ClassCancelListener implements DialogInterface.OnClickListener {

	private PublishClazzActivity activity;

	public ClassCancelListener(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only clears the checked array, so its length still matches the dialog's item count the
		// next time the dialog opens.
		for (int i = 0; i < activity.checked.length; i++) {
			activity.checked[i] = false;
		}
		activity.classIds.clear();
		activity.targetText.setText("");
		dialog.dismiss();
	}
}
