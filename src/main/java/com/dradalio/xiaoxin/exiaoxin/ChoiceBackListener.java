/*
 * Back button of the class picker: finishes without calling setResult here, so the caller gets no
 * result code of 20.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

/**
 * 选择班级页面的返回按钮: 不改当前班级, 关闭页面。
 */
public class ChoiceBackListener implements View.OnClickListener {

	private ChoiceClassActivity activity;

	public ChoiceBackListener(ChoiceClassActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
