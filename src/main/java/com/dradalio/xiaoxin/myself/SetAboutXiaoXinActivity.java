/*
 * Title-bar-only screen whose layout and title come from the overridable layout() and title()
 * hooks, which onCreate and initView call, so a subclass changes both without touching setup. Any
 * layout returned must contain top_layout_header, since findViewById looks it up.
 */
package com.dradalio.xiaoxin.myself;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.HeaderLayout;

/**
 * 关于
 */
public class SetAboutXiaoXinActivity extends BaseActivity {

	private HeaderLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(layout());
		findViewById();
		initView();
	}

	/** 本页的布局与标题(意见反馈页沿用本页, 只换这两样) */
	protected int layout() {
		return R.layout.set_about;
	}

	protected String title() {
		return "关于";
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
	}

	@Override
	protected void initView() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The header's top bar is given the full screen width in pixels, with its height wrapping
		// the content.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte(title());
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
	}
}
