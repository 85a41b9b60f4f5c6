/*
 * Long-press handler for an input on the publish page. It hides the soft keyboard and lets the
 * system's own long-press behaviour go on.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 发布页面长按输入框: 先收起软键盘, 再交给系统的长按(选择、粘贴)。
 */
public class ContentLongClickListener implements View.OnLongClickListener {

	private PublishClazzActivity activity;

	public ContentLongClickListener(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus. The catch swallows that
			// failure along with any other.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
		// Returning false leaves the long press unconsumed, so text selection and paste still
		// appear.
		return false;
	}
}
