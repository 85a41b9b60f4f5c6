/*
 * Opens the shared publish page as a class notice; publishType is set before the base onCreate
 * runs, so the value is already in place there.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;

/**
 * 发布班级通知: 与 PublishClazzActivity 相同的页面, 发布类型为"班级通知"。
 */
public class PublishClassInfoActivity extends PublishClazzActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		publishType = "班级通知";
		super.onCreate(savedInstanceState);
	}
}
