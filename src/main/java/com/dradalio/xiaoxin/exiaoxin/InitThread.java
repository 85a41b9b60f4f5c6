/*
 * Polls every 100 ms until both the subject array and the teacher array are set, 15 seconds pass,
 * the screen is finishing, or the thread is interrupted. After that it sends one message.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Handler;

/**
 * 添加课程页面的初始化等待: 科目和老师两个列表都已回复(或 15 秒后), 通知 InitHandler 关闭加载框。
 */
public class InitThread extends Thread {

	private AddCourseActivity activity;
	private Handler handler;

	public InitThread(AddCourseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		long end = System.currentTimeMillis() + 15000;
		while ((activity.subject2Array == null || activity.teacherArray == null) && System.currentTimeMillis() < end
				&& !activity.isFinishing()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		handler.sendEmptyMessage(0);
	}
}
