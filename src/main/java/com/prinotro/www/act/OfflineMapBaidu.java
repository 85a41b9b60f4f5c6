package com.prinotro.www.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galverex.mytools.utils.ResourceUtil;

/**
 * 百度离线地图管理界面。地图由 stubs/sdk 的替身代替, 没有离线包可下载: 界面只显示提示, 点返回关闭。
 */
public class OfflineMapBaidu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "offlinemap_baidu"));
		findViewById(ResourceUtil.getId(this, "button_left")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
