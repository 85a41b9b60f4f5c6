/*
 * Shows a rules page in a WebView, loaded from Global.UrlApi plus a fixed path, under a header
 * titled 活动规则 whose back button finishes the activity. The page visit is reported to MobclickAgent
 * on resume and pause.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.config.Global;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

public class ImageActivity extends BaseActivity implements
		View.OnClickListener {
	private final String mPageName = "ImageActivity";
	WebView webview;
	private HeaderLayout headerLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将此activity加入到管理当中
		AppManager.getInstance().addActivity(this);
		
		setContentView(R.layout.image_see_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		webview = (WebView) findViewById(R.id.webView);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top
				.setLayoutParams(new LinearLayout.LayoutParams(widthP,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("活动规则");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

	}

	@Override
	protected void initView() {
		webview.loadUrl(Global.UrlApi + "data/file/score/index.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
