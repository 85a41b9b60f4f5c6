/*
 * Base for screens: declares the two setup hooks that subclasses call themselves, and offers
 * helpers that start another activity by class, copying a bundle's extras into the intent when one
 * is given.
 */
package com.dradalio.xiaoxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 所有界面的基类。子类在自己的 onCreate 里调用 setContentView、findViewById() 和 initView()，
 * 基类不调用它们。
 */
public abstract class BaseActivity extends Activity {

	/** 子类自己创建的消息处理器 */
	protected Handler mHandler;

	/** 绑定界面控件 */
	protected abstract void findViewById();

	/** 初始化界面数据 */
	protected abstract void initView();

	/** 打开界面 */
	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/** 打开界面并带上参数 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
