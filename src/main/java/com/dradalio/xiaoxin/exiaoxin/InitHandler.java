/*
 * Bound to the main looper so a message posted by InitThread from its background thread can
 * dismiss the add-course progress dialog. The message content is ignored.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradalio.xiaoxin.util.DialogUtil;

/**
 * 在主线程收 InitThread 的通知: 关闭添加课程页面的加载框。
 */
public class InitHandler extends Handler {

	private AddCourseActivity activity;

	public InitHandler(AddCourseActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		DialogUtil.dismissProgressDialog();
	}
}
