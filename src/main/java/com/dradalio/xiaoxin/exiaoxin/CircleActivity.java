/*
 * Class-photo screen that wires up its title-bar and tab buttons; the list and header views are
 * looked up but given no content here. onCreate registers with AppManager, sets
 * activity_class_photos, then calls findViewById, which also attaches this activity as click
 * listener, and finally the empty initView. onClick finishes the activity for the back button;
 * every other id falls to the default branch and does nothing. onResume and onPause bracket the
 * page for MobclickAgent using the tag field.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

public class CircleActivity extends BaseActivity implements View.OnClickListener {

	private final String tag = "CircleActivity";
	private Button backButton;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private CustomListView listView;
	private TextView headerText;

	/**
	 * 获取页面控件
	 */
	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.btn_left_common_title_view);
		firstButton = (Button) findViewById(R.id.id_classphoto_firstbutton);
		secondButton = (Button) findViewById(R.id.id_classphoto_secondtbutton);
		thirdButton = (Button) findViewById(R.id.id_classphoto_secondtbutton);
		listView = (CustomListView) findViewById(R.id.id_classphoto_listview);
		headerText = (TextView) findViewById(R.id.id_classphoto_header);

		backButton.setOnClickListener(this);
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initView() {

	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, so this one listener serves all four buttons.
		switch (v.getId()) {
		case R.id.btn_left_common_title_view:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到栈
		AppManager.getInstance().addActivity(this);
		// The layout must be set before findViewById, which calls setOnClickListener on each
		// button it finds.
		setContentView(R.layout.activity_class_photos);
		findViewById();
		initView();
	}

	/**
	 * 页面统计：暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	/**
	 * 页面统计：继续
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
}
