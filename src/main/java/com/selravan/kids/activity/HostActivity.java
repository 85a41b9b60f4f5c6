/*
 * Mutable holder for one Activity reference, with no logic of its own.
 */
package com.selravan.kids.activity;

import android.app.Activity;

/**
 * FinishCallback 关闭的界面
 */
class HostActivity {
	Activity activity;
}
