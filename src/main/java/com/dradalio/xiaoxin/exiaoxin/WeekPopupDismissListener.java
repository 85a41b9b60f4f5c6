/*
 * Makes the add-course page fully opaque again when its popup closes, by setting the window's
 * alpha back to 1.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 添加课程页面弹出窗口关闭时: 页面恢复不透明(弹出时页面变为半透明)。
 */
public class WeekPopupDismissListener implements PopupWindow.OnDismissListener {

	private AddCourseActivity activity;

	public WeekPopupDismissListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		// The edited attributes take effect only once written back to the window.
		activity.getWindow().setAttributes(lp);
	}
}
