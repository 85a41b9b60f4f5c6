/*
 * Confirmation dialog with no title bar, built from clean_cache_dialog. Callers set the prompt
 * through cleaninfoTextView and attach actions to the layout's buttons.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 确认对话框: 一行提示(cleaninfoTextView)和确定(btn_ok)、取消(btn_cancel)两个按钮,
 * 按钮的动作由调用者设置。
 */
public class CleanCacheDialog extends Dialog {

	/**
	 * Public so callers can set the prompt text after construction.
	 */
	public TextView cleaninfoTextView;

	public CleanCacheDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clean_cache_dialog);
		cleaninfoTextView = (TextView) findViewById(R.id.cleaninfo);
	}
}
