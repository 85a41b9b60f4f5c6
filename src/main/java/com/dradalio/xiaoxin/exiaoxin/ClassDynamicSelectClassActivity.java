/*
 * Lets the user pick one class and returns it to the calling screen. The user's classes are loaded
 * through ClazzListManager for the stored uid, and duplicate classIds are dropped. The position
 * the caller passes in is pre-marked as selected. A single selection is tracked through the index
 * field together with each Clazz's isSelected flag. Confirming returns result code 40 with the
 * chosen Clazz and its index; confirming with nothing chosen shows a toast instead.
 */
package com.dradalio.xiaoxin.exiaoxin;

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
import com.dradalio.xiaoxin.adapter.SelectClasssAdapter;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassDynamicSelectClassActivity extends BaseActivity {

	private HeaderLayout headerLayout;
	private ArrayList<Clazz> list = new ArrayList<Clazz>();
	private SelectClasssAdapter adapter;
	private ListView listview;
	private String uid = "";
	/**
	 * -1 means nothing is selected; any other value is a position in the deduplicated list.
	 */
	private int index = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				AppManager.getInstance().addActivity(this);
				setContentView(R.layout.activity_classdynamicselectclass);
				uid = UserPreference.getInstance(this).getUid();
				findViewById();
				initView();
	}
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		listview = (ListView) findViewById(R.id.listview);
	}
	@Override
	protected void initView() {
		// 设置top_layout的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		headerLayout.setTilte("选择班级");
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		headerLayout.setRightButtonTextAndListener("确定", null,
				new HeaderLayout.onRightButtonClickListener() {

					@Override
					public void onClick() {
						if (index == -1) {
							CommonTools.showToast(ClassDynamicSelectClassActivity.this,
									"请选择班级！");
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The result carries "clazz" and "index", under result code 40.
							bundle.putSerializable("clazz", (Serializable)list.get(index));
							bundle.putInt("index", index);
							intent.putExtras(bundle);

							setResult(40, intent);
							finish();
						}
					}
				});

		list = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");

		// Keeps the first occurrence of each classId. For each i, j scans down from the end to
		// i+1, so a removal never shifts an entry still to be checked. For example, ids A,B,A,C,B
		// become A,B,C,B at i=0 and A,B,C at i=1.
		for (int i = 0; i < list.size(); i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(i).classId.equals(list.get(j).classId)) {
					list.remove(j);
				}
			}
		}
		// The incoming index is applied to the deduplicated list, so it should be an index this
		// screen returned earlier.
		index = getIntent().getIntExtra("index",-1);
		if(index!=-1){
			list.get(index).isSelected=true;
		}
		adapter = new SelectClasssAdapter(list,this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Clazz c =list.get(position);
				// Tapping the item already selected does nothing. Otherwise the new item is
				// selected, the old one cleared, the list refreshed and the position stored, so at
				// most one item stays selected.
				if(!c.isSelected){
				c.isSelected = !c.isSelected;
				if(index!=-1){
					list.get(index).isSelected=false;
				}
				adapter.notifyDataSetChanged();
				index =position;
			}

			}
		});
	}
	 /**
	  * Page name reported to the analytics start/end calls.
	  */
	 private final String mPageName = "ClassDynamicSelectClassActivity"; 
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
