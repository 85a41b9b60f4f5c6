/*
 * Shows a grid of classes handed over by the caller and lets the user pick one. onCreate registers
 * the activity with AppManager and sets the layout, then calls findViewById before initView,
 * because initView uses the grid and back button that findViewById looks up. initView reads the
 * class list and the selected index from the launching Intent and flags the selected entry. It
 * then gives the list to ClassGridAdapter and passes item and back clicks to
 * ChoiceItemClickListener and ChoiceBackListener. onResume and onPause bracket the page for
 * MobclickAgent.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassGridAdapter;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChoiceClassActivity extends BaseActivity {

	/**
	 * Page name reported to MobclickAgent; onResume and onPause use the same value so each page
	 * start pairs with its end.
	 */
	private final String tag = "ChoiceClassActivity";
	private Button backButton;
	private GridView gridView;

	/**
	 * Static, so one value is shared by every instance and is readable from other classes;
	 * initView overwrites it from the Intent each time it runs.
	 */
	public static int selectedPosition = -1;
	ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
	ClassGridAdapter adapter;

	/**
	 * 获取页面控件
	 */
	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.btn_left_common_title_view);
		gridView = (GridView) findViewById(R.id.id_choice_class_gridview);
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// 显示ProgressDialog
		DialogUtil.showProgressDialog(this, "", getString(R.string.dialog_loading));
		Intent intent = getIntent();
		// The caller puts the list under the key "class"; if the extra is absent, classes is null
		// and the size check below skips the flagging step.
		classes = (ArrayList<ClassInfo>) intent.getSerializableExtra("class");
		// Defaults to 0 when the extra is absent, so the first class is the one flagged.
		selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
		// 给选中的班级项信息添加状态属性
		if (classes != null && classes.size() > selectedPosition) {
			// The size check only keeps an index at or past the end from being used: with three
			// classes, index 3 flags nothing.
			classes.get(selectedPosition).isSelected = true;
		}
		adapter = new ClassGridAdapter(this, classes);
		gridView.setAdapter(adapter);
		// The dialog is dismissed as soon as the adapter is set, so it covers only this setup.
		DialogUtil.dismissProgressDialog();
		// 去除点击时GridView Item的选中背景
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new ChoiceItemClickListener(this));
		backButton.setOnClickListener(new ChoiceBackListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_choice_class);
		findViewById();
		initView();
	}

	/**
	 * 页面统计：Activity结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	/**
	 * 页面统计：Activity开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

}
