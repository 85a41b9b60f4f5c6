package com.dradalio.xiaoxin.exiaoxin;

import android.os.Handler;
import android.os.Looper;

/**
 * 发布作业/通知页面的 mHandler: 主线程的 Handler。页面的各个监听器和回调本身就在主线程运行,
 * 或自己切回主线程(ClassListAdapter 用 runOnUiThread, ResizeListener 用 View.post)。
 */
public class PublishHandler extends Handler {

	final PublishClazzActivity activity;

	public PublishHandler(PublishClazzActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
