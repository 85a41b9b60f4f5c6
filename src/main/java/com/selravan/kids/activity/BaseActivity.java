/*
 * requestWindowFeature must run before content is set, so subclasses call super.onCreate first and
 * set their layout afterwards.
 */
package com.selravan.kids.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 孩子端界面的基类：无标题栏
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
