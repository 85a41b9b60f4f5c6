/*
 * Shows a phone-location screen: a header whose back button finishes the activity, and a text line
 * built from the "code" and "money" intent extras. initView relies on findViewById having run
 * first.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.HeaderLayout;

/**
 * 手机定位孩子。订阅后打开时带 extra "code"(邀请码)和 "money"(金额), 在这里显示出来。
 */
public class ChildLocationActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.child_location);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		info = (TextView) findViewById(R.id.child_location_info);
	}

	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sets the header's top bar to the full screen width in pixels, taken from the default
		// display.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("手机定位");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		String code = getIntent().getStringExtra("code");
		String money = getIntent().getStringExtra("money");
		// The text changes only when code is present. A missing money extra then shows as "null",
		// so code "A1" alone gives "邀请码: A1\n金额: null".
		if (code != null) {
			info.setText("邀请码: " + code + "\n金额: " + money);
		}
	}
}
