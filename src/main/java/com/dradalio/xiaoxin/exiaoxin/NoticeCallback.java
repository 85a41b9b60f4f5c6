/*
 * Reuses HomeworkCallback's publish handling unchanged for class notices.
 */
package com.dradalio.xiaoxin.exiaoxin;

/**
 * 发布班级通知的回复: 与发布作业相同(发布类型取自页面)。
 */
public class NoticeCallback extends HomeworkCallback {

	public NoticeCallback(PublishClazzActivity activity) {
		super(activity);
	}
}
