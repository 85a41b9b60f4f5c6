/*
 * Lets a teacher pick one or more classes and hands the choice back to the calling screen.
 * initView loads the user's class list through ClazzListManager, keeps only entries whose role is
 * 教师, drops later entries that repeat a classId, and marks the rows named in the "flags" extra as
 * selected. Taps toggle isSelected on the shared arrayList, which the adapter draws from. The
 * right header button walks that list and returns semicolon-joined ids, names and positions with
 * result code 30. The returned "flags" string uses the same format this screen reads, so passing
 * it back in restores the selection.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;

/**
 * @Description: 选择班级
 */
public class SelectNoticClassActivity extends BaseActivity {
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName  = "SelectNoticClassActivity";
	ListView list;
	private HeaderLayout headerLayout;
	SelectClasssAdapter selectClassAdapter;
	/**
	 * Every class the manager returns for this user, before filtering.
	 */
	private ArrayList<Clazz> aList = new ArrayList<Clazz>();
	/**
	 * Filtered, deduplicated list shown by the adapter; list positions in the listeners and in
	 * flags index into it.
	 */
	private ArrayList<Clazz> arrayList;

	private String uid = "";
	private String classIds = "";
	private String classNames = "";
	
	/**
	 * Semicolon-separated row positions from the caller, e.g. "0;2;" marks rows 0 and 2 as
	 * selected.
	 */
	String flags = "";
	/**
	 * Positions selected at confirm time, written in the same format as flags.
	 */
	String flag = "";//选择的item
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.select_class_activity);
		// Views must be bound before initView, which uses list and headerLayout.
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
		flags = getIntent().getStringExtra("flags");
		list.setSelector(R.color.transparent);
		uid = UserPreference.getInstance(SelectNoticClassActivity.this).getUid();
		aList = ClazzListManager.getInstance(SelectNoticClassActivity.this).getAllClazzList(uid,"1");
		arrayList = new ArrayList<Clazz>();
		
		// Only classes where the user's role is 教师 are offered.
		for(int i=0;i<aList.size();i++){
			if(aList.get(i).role.equals("教师")){
				arrayList.add(aList.get(i));
			}
		}
		//去重
		for(int i=0;i<arrayList.size()-1;i++){
		    // Scans from the end down to i+1 and removes later entries with the same classId, so
		    // the first occurrence stays; counting down keeps the not-yet-visited indices valid
		    // after a removal. Example: ids A,B,A,C become A,B,C.
		    for(int j=arrayList.size()-1;j>i;j--){
		       if(arrayList.get(j).classId.equals(arrayList.get(i).classId)){
		    	   arrayList.remove(j);
		       }       
		    }
		}
		// split drops the trailing empty piece, so "0;2;" gives ["0","2"]; these are positions in
		// the filtered, deduplicated list.
		if (!TextUtils.isEmpty(flags)) {
			String[] s = flags.split(";");
			for (int i = 0; i < s.length; i++) {
				arrayList.get(Integer.parseInt(s[i])).isSelected = true;
			}
		}
		selectClassAdapter = new SelectClasssAdapter(arrayList, this);
		list.setAdapter(selectClassAdapter);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Header is stretched to the full screen width in pixels.
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("选择班级");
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
				// Results follow list order; e.g. rows 0 and 2 with ids 11 and 13 and names X and
				// Z give classIds "11;13;", classNames ";X;Z" and flag "0;2;".
				for(int i=0;i<arrayList.size();i++){
					if(arrayList.get(i).isSelected){
						classIds +=arrayList.get(i).classId+";";
						classNames += ";"+arrayList.get(i).className;
						flag += i+";";
					}
				}
	    		// On a first confirm with no row selected both strings are still empty, so a toast
	    		// asks for a class and the screen stays open.
	    		if(classIds==""||classIds==null||classNames==""||classNames==null){
	    			CommonTools.showToast(SelectNoticClassActivity.this, "请选择班级！");
	    		}else{
	    			Intent intent = new Intent();
	    			intent.putExtra("classtIds", classIds);
	    			intent.putExtra("classtNames", classNames);
	    			intent.putExtra("flags", flag);
	    			// Caller reads the keys "classtIds", "classtNames" and "flags" under result
	    			// code 30.
	    			setResult(30, intent);
					finish();
	    		}
			}});
		
		
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {   

	            @Override   
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,   
	                    long arg3) {
	            	Clazz c = arrayList.get(arg2);
	            	// Toggles the tapped row and refreshes so the adapter redraws its selected
	            	// state.
	            	c.isSelected = !c.isSelected;
	            	selectClassAdapter.notifyDataSetChanged();
	            } 
	        });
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
