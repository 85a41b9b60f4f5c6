/*
 * A dialog in the given theme whose only content is an indeterminate ProgressBar.
 */
package com.selravan.kids.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 等待联网结果时的转圈对话框
 */
public class WaitDialog extends Dialog {
	public WaitDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
