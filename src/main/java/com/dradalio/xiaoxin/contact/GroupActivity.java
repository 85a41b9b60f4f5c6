package com.dradalio.xiaoxin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.GroupListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClassActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Lists the current user's classes, as stored by ClazzListManager under type "1", and opens
 * ClassActivity for the tapped one.
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private ListView group_lv;
	private GroupListAdapter groupListAdapter;
	private ArrayList<Clazz> clazzList = new ArrayList<Clazz>();
	private TextView no_data;
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";

	/** 统计页面 */
	private final String mPageName = "GroupActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将活动添加到管理类
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_group);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		no_data = (TextView) findViewById(R.id.no_data);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		group_lv = (ListView) findViewById(R.id.group_lv);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		clazzList = ClazzListManager.getInstance(this).getAllClazzList(
				UserPreference.getInstance(this).getUid(), "1");
		// Removes duplicate classIds and keeps the first occurrence of each. The inner loop walks
		// backwards, so a removal never shifts an index it has yet to visit. For example, ids
		// A,B,A,C,B become A,B,C.
		for (int i = 0; i < clazzList.size() - 1; i++)

		{
			for (int j = clazzList.size() - 1; j > i; j--)

			{
				if (clazzList.get(j).classId
						.equals(clazzList.get(i).classId)) {
					clazzList.remove(j);

				}

			}
		}

		// An empty list shows the no_data text in place of the list.
		if (clazzList.size() == 0) {
			no_data.setVisibility(View.VISIBLE);
			group_lv.setVisibility(View.GONE);
		} else {
			no_data.setVisibility(View.GONE);
			group_lv.setVisibility(View.VISIBLE);
		}
		groupListAdapter = new GroupListAdapter(clazzList, this);
		group_lv.setAdapter(groupListAdapter);

		group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Clazz clazz = (Clazz) parent.getItemAtPosition(position);
				// Tapping a class with pending updates subtracts its count from the global total,
				// floored at zero. For example, a total of 5 minus 7 becomes 0. The entry is then
				// dropped and MSG_COMPLETED is broadcast so listeners can refresh.
				if (Global.UpdateMsg.get(clazz.classId) != null) {

					Global.msg_Count = Global.msg_Count
							- Global.UpdateMsg.get(clazz.classId);

					Global.msg_Count = Global.msg_Count < 0 ? 0
							: Global.msg_Count;
					Global.UpdateMsg.remove(clazz.classId);
					Intent intent1 = new Intent(MSG_COMPLETED);
					sendBroadcast(intent1);

				}
				
				Intent intent = new Intent(GroupActivity.this,
						ClassActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("clazz",
						clazz);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
