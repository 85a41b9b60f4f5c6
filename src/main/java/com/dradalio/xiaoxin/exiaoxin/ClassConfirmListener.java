/*
 * OK button of the class-target dialog.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.DialogInterface;

/**
 * 确认发布对象: 勾选的班级 id 放进 activity.classIds, 班级名以 "、" 连起来显示在对象一栏(没有勾选时为空)。
 */
public class ClassConfirmListener implements DialogInterface.OnClickListener {

	private PublishClazzActivity activity;
	private String[] names;
	private String[] ids;

	public ClassConfirmListener(PublishClazzActivity activity, String[] names, String[] ids) {
		this.activity = activity;
		this.names = names;
		this.ids = ids;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StringBuilder text = new StringBuilder();
		// Cleared first, so confirming twice does not duplicate ids.
		activity.classIds.clear();
		// Loops over ids, so checked and names must be at least as long. Example: checked {true,
		// false, true} with names A, B, C gives the first and third ids and the text "A、C".
		for (int i = 0; i < ids.length; i++) {
			if (activity.checked[i]) {
				activity.classIds.add(ids[i]);
				if (text.length() > 0) {
					text.append("、");
				}
				text.append(names[i]);
			}
		}
		activity.targetText.setText(text.toString());
		dialog.dismiss();
	}
}
