/*
 * A Handler on the main looper that keeps its page; it defines no message handling of its own.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Handler;
import android.os.Looper;

/**
 * 发布班级时光页面的 mHandler: 主线程的 Handler。页面的监听器和回调本身就在主线程运行,
 * 或自己切回主线程(PhotoGridAdapter 用 runOnUiThread)。
 */
public class UiHandler extends Handler {

	final PublishClazzTimeActivity activity;

	public UiHandler(PublishClazzTimeActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
