/*
 * Shows the current user's function list, read from a local store through FunctionListManager and
 * sorted with FunctionComparator, and opens FunctionDetailActivity for a tapped entry. onCreate
 * wires the header and list in findViewById, then initView builds the adapter over allfunction and
 * fills it through getNativeData. The tapped index is kept in flagposition so that
 * onActivityResult can write the returned value, value2 and setId into that same entry, re-sort
 * the list and redraw it. onResume and onPause report page and duration events to the analytics
 * agent.
 */
package com.dradalio.xiaoxin.myself;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FunctionListAdapter;
import com.dradalio.xiaoxin.manager.FunctionListManager;
import com.dradalio.xiaoxin.model.Function;
import com.dradalio.xiaoxin.util.FunctionComparator;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的－功能界面
 * 
 */
public class FunctionActivity extends BaseActivity {
	private ListView listView;
	
	private final String mPageName = "FunctionActivity";
	
	private FunctionListAdapter functionListAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<Function> allfunction;
	private String uid = "";

	private HeaderLayout headerLayout;
	/**
	 * Index of the last tapped row, set on every tap before the detail screen starts and read back
	 * in onActivityResult to find the edited entry.
	 */
	int flagposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_function);
		// findViewById must run before initView, because initView sets the adapter and click
		// listener on the listView found here.
		findViewById();
		initView();
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.lv_function);

		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		// The header row is widened to the full screen width in pixels, with its height left to
		// its content.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		headerLayout.setTilte("功能");
		headerLayout.leftButtoClickListener();
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
	}

	/**
	 * 初始化应用
	 */
	@Override
	protected void initView() {
		uid = UserPreference.getInstance(this).getUid();// 获取uid

		allfunction = new ArrayList<Function>();
		functionListAdapter = new FunctionListAdapter(allfunction, this);
		listView.setAdapter(functionListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				flagposition = position;
				// position indexes allfunction directly because the adapter was built on this list
				// and shows it in the same order.
				Function function = allfunction.get(position);
				Intent intent = new Intent(FunctionActivity.this,
						FunctionDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("function", function);
				intent.putExtras(bundle);
				// Request code 10 is the value onActivityResult checks before copying the result
				// into the list.
				startActivityForResult(intent, 10);
			}
		});

		// 请求数据
		getNativeData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			// The three fields come from the result Intent and go into the entry at flagposition,
			// the row that opened the detail screen.
			allfunction.get(flagposition).value = data
					.getStringExtra("value");
			allfunction.get(flagposition).value2 = data
					.getStringExtra("value2");
			allfunction.get(flagposition).setId = data
					.getStringExtra("setId");
			// The list is sorted again because the new values may move the edited entry to another
			// position.
			Collections.sort(allfunction, new FunctionComparator());
			functionListAdapter.setK(0);
			functionListAdapter.notifyDataSetChanged();
		}
	}

	// 从本地数据库中取出功能列表
	private void getNativeData() {
		ArrayList<Function> functions = FunctionListManager.getInstance(this)
				.getAllFunctionList(uid);

		// Clearing before addAll keeps rows from an earlier load from staying in the list.
		allfunction.clear();
		allfunction.addAll(functions);
		Collections.sort(allfunction, new FunctionComparator());
		
		functionListAdapter.setK(0);
		functionListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);       //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
