/*
 * Shows a menu of five tiles that open MatchActivity, PkActivity, StarShowsActivity,
 * TodaySportsActivity and SocialPracticeActivity. A single click handler serves all five and, when
 * the stored getYouKe() value is "1", shows the R.string.identity toast instead of opening any of
 * them. The page is reported to MobclickAgent on resume and pause under the name in mPageName.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

public class EducationsActivity extends BaseActivity implements   View.OnClickListener{
	private HeaderLayout headerLayout;
	/**
	 * Name MobclickAgent records for this page, passed to both onPageStart and onPageEnd.
	 */
	private final String mPageName = "AskQuestionsActivity";
	private RelativeLayout fl_1;
	private RelativeLayout fl_2;
	private RelativeLayout fl_3;
	private RelativeLayout fl_4;
	private RelativeLayout fl_5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将此activity加入到管理当中
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_education);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		headerLayout=(HeaderLayout)findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top
				.setLayoutParams(new LinearLayout.LayoutParams(widthP,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("素质教育");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		
		fl_1 = (RelativeLayout) findViewById(R.id.fl_1);
		fl_2 = (RelativeLayout) findViewById(R.id.fl_2);
		fl_3 = (RelativeLayout) findViewById(R.id.fl_3);
		fl_4 = (RelativeLayout) findViewById(R.id.fl_4);
		fl_5 = (RelativeLayout) findViewById(R.id.fl_5);
		
		fl_1.setOnClickListener(this);
		fl_2.setOnClickListener(this);
		fl_3.setOnClickListener(this);
		fl_4.setOnClickListener(this);
		fl_5.setOnClickListener(this);
		
	}

	@Override
	protected void initView() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_1:
			if (!UserPreference.getInstance(this).getYouKe().equals("1")){
				Intent intent = new Intent(EducationsActivity.this, MatchActivity.class);
				startActivity(intent);
			}else {
				CommonTools.showToast(EducationsActivity.this, R.string.identity);
			}
			
			break;
			
		case R.id.fl_2:
			if (!UserPreference.getInstance(this).getYouKe().equals("1")){
				Intent intent2 = new Intent(EducationsActivity.this, PkActivity.class);
				startActivity(intent2);
			}else {
				CommonTools.showToast(EducationsActivity.this, R.string.identity);
			}	
			
			break;
		case R.id.fl_3:
			if (!UserPreference.getInstance(this).getYouKe().equals("1")){
				Intent intent3 = new Intent(EducationsActivity.this, StarShowsActivity.class);
				startActivity(intent3);
			}else {
				CommonTools.showToast(EducationsActivity.this, R.string.identity);
			}	
			
			break;
		case R.id.fl_4:
			if (!UserPreference.getInstance(this).getYouKe().equals("1")){
				Intent intent4 = new Intent(EducationsActivity.this, TodaySportsActivity.class);
				startActivity(intent4);
			}else {
				CommonTools.showToast(EducationsActivity.this, R.string.identity);
			}
			
			break;
		case R.id.fl_5:
			if (!UserPreference.getInstance(this).getYouKe().equals("1")){
				Intent intent5 = new Intent(EducationsActivity.this, SocialPracticeActivity.class);
				startActivity(intent5);
			}else {
				CommonTools.showToast(EducationsActivity.this, R.string.identity);
			}	
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
