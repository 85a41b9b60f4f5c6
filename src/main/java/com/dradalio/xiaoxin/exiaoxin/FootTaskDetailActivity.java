/*
 * Shows one football task taken from the serialized FootBallNews extra "footnews": its title,
 * student name, text part, picture count and a picture grid. Nothing is fetched over the network.
 * When the extra is missing, only the header bar is set up. Tapping a picture opens
 * ClazzPhotoActivity at that position.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ImageAdapter;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

/**
 * 说明：足球任务详情
 */
public class FootTaskDetailActivity extends BaseActivity implements View.OnClickListener{
	@SuppressWarnings("unused")
	private final String mPageName = "MatchPlayerActivity";
	private HeaderLayout headerLayout;
	private TextView title,name,content,tv_content;
	private NoScrollGridView gridView;
	private ImageAdapter imageAdapter;
	/**
	 * Read from the Intent in initView; it stays null when the extra is absent.
	 */
	private FootBallNews footBallNews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.list_taskplayer);
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);	
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		content = (TextView) findViewById(R.id.content);
		tv_content = (TextView) findViewById(R.id.tv_content);
		gridView = (NoScrollGridView)findViewById(R.id.gridView);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		headerLayout.setTilte("详情");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		//返回操作
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		footBallNews = (FootBallNews) getIntent().getSerializableExtra("footnews");
		// Every content view is filled only inside this check, so a missing extra leaves them with
		// their layout defaults.
		if(footBallNews != null){
			title.setText(footBallNews.title);
			name.setText(footBallNews.studentName);
			content.setText(footBallNews.htmlPart);
			// Counts pictures by splitting on ';'. For example, "a.jpg;b.jpg" shows "(共2张)", and
			// an empty picUrl still counts as 1 because split returns one empty string.
			String[] piclen = footBallNews.picUrl.split(";");
			tv_content.setText("(共"+piclen.length+"张)");
			// The adapter receives the whole semicolon string rather than the split array.
			imageAdapter = new ImageAdapter(FootTaskDetailActivity.this, footBallNews.picUrl);
			gridView.setAdapter(imageAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Bundle b = new Bundle();
					// arg2 is the tapped grid position; the same "ID" and "pics" keys are used
					// when FinishDetailActivity opens ClazzPhotoActivity.
					b.putInt("ID", arg2);
					b.putString("pics", footBallNews.picUrl);
					Utils.startActivity(FootTaskDetailActivity.this, ClazzPhotoActivity.class, b);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计，本Activity作为一个子页面，首先要在onResume方法中添加如下统计代码将其添加到“子页面”统计列表中
		MobclickAgent.onPageStart("MatchPlayerActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page span opened in onResume under the same page name.
		MobclickAgent.onPageEnd("MatchPlayerActivity");
		MobclickAgent.onPause(this);
	}
}
