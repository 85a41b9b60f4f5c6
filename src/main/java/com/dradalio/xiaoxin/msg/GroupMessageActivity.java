/*
 * Activity that only publishes itself through the static instance while alive; onDestroy clears it
 * only if it still points here, so a newer instance keeps its reference.
 */
package com.dradalio.xiaoxin.msg;

import android.app.Activity;
import android.os.Bundle;

/**
 * 班级群聊(班级群聊在 ClassActivity 的聊天页里): 只留 NearDetailActivity 用到的 instance。
 */
public class GroupMessageActivity extends Activity {

	public static GroupMessageActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
