/*
 * Lets a teacher pick a single subject and returns it to the calling screen. It loads the same
 * class list as the class picker, keeps 教师 entries and keeps one entry per subjectId. The "flag"
 * extra, -1 when absent, is the previously chosen position and is handed to the adapter's setIndex
 * to highlight it. A tap records the row's position, subjectId and subjectName and moves the
 * highlight; the right header button returns those values with result code 20.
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
import com.dradalio.xiaoxin.adapter.SelectClassAdapter;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Description: 选择科目
 */
public class SelectSubjectActivity extends BaseActivity {
	private final String mPageName  = "SelectSubjectActivity";
	ListView list;
	private HeaderLayout headerLayout;
	SelectClassAdapter selectClassAdapter;
	private ArrayList<Clazz> aList = new ArrayList<Clazz>();
	private ArrayList<Clazz> arrayList;

	private String uid = "";
	/**
	 * Set only by a tap, so confirming without one returns empty strings along with whatever flag
	 * the caller passed.
	 */
	String subjectIds = "";
	String subjectNames = "";
	
	/**
	 * Selected row position, or -1 when the caller supplied none.
	 */
	int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.select_subject_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		list = (ListView) findViewById(R.id.list);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
	}

	@Override
	protected void initView() {
		flag = getIntent().getIntExtra("flag",-1);
		list.setSelector(R.color.transparent);
		uid = UserPreference.getInstance(SelectSubjectActivity.this).getUid();
		// Same source list as the class picker; one subject can appear under several classes.
		aList = ClazzListManager.getInstance(SelectSubjectActivity.this).getAllClazzList(uid,"1");
		arrayList = new ArrayList<Clazz>();
		
		for(int i=0;i<aList.size();i++){
			if(aList.get(i).role.equals("教师")){
				arrayList.add(aList.get(i));
			}
		}
		//去重
		for(int i=0;i<arrayList.size()-1;i++){
		    for(int j=arrayList.size()-1;j>i;j--){
		       if(arrayList.get(j).subjectId.equals(arrayList.get(i).subjectId)){
		    	   arrayList.remove(j);
		       }       
		    }
		}
		String[] sIds = new String[arrayList.size()];
		String[] sNames = new String[arrayList.size()];
		
		selectClassAdapter = new SelectClassAdapter(arrayList, this);
		// Highlights the caller's earlier choice before the list is shown.
		selectClassAdapter.setIndex(flag);
		list.setAdapter(selectClassAdapter);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("选择科目");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setRightButtonTextAndListener("确定", null, new HeaderLayout.onRightButtonClickListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent();
    			intent.putExtra("subjectId", subjectIds);
    			intent.putExtra("subjectName", subjectNames);
    			intent.putExtra("flag", flag);
    			// Caller reads "subjectId", "subjectName" and "flag" under result code 20.
    			setResult(20, intent);
				finish();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position is kept so it can be returned as "flag" and passed back later to
				// restore the highlight.
				flag = arg2;
				subjectIds = arrayList.get(arg2).subjectId;
				subjectNames = arrayList.get(arg2).subjectName;
				// Moves the single highlight to the tapped row.
				selectClassAdapter.setIndex(arg2);
				selectClassAdapter.notifyDataSetChanged();
			}
		});
		headerLayout.leftButtoClickListener();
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
