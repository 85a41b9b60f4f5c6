/*
 * Shows the "capture" layout, found by name through ResourceUtil rather than a generated resource
 * field. It finishes when the view named "button_left" is tapped and sets no result for the
 * caller.
 */
package com.prinotro.www.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galverex.mytools.utils.ResourceUtil;

/**
 * 扫描手表二维码的界面。这里没有相机: 界面只显示提示, 点返回关闭 (扫描结果调用者也不使用)。
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "capture"));
		findViewById(ResourceUtil.getId(this, "button_left")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
