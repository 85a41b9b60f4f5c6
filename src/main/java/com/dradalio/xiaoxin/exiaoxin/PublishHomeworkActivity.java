/*
 * Opens the shared publish page as class homework; publishType is set before the base onCreate
 * runs, so the value is already in place there.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;

/**
 * 发布班级作业: 与 PublishClazzActivity 相同的页面, 发布类型为"班级作业"。
 */
public class PublishHomeworkActivity extends PublishClazzActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		publishType = "班级作业";
		super.onCreate(savedInstanceState);
	}
}
