/*
 * Shows one record passed as the "record" extra: student name, formatted time, text and a picture
 * grid. educationPic holds picture paths separated by semicolons. Both the picture count and the
 * grid come from it, and tapping a cell opens ClazzPhotoActivity at that index with the whole
 * list. onCreate calls findViewById before initView, because initView fills those views.
 */
package com.dradalio.xiaoxin.found;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PictureAdapter;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout headerLayout;
	TextView name,time,content,picquantity;
	NoScrollGridView pics;
	/**
	 * Used only to count pictures; the grid adapter and the photo viewer take the unsplit string.
	 */
	String[] picurl;
	Educations education;
	/**
	 * Minutes are zero padded, so 9:05 is shown as "9:05".
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("M月d日  H:mm");
	/**
	 * Parses the server time; the pattern spans 19 characters, which is why initView cuts the
	 * value to that length.
	 */
	SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final String mPageName = "RecordActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			AppManager.getInstance().addActivity(this);
			setContentView(R.layout.record_activity);
			findViewById();
			initView();
		
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		
		name=(TextView) findViewById(R.id.name);
		time=(TextView) findViewById(R.id.time);
		content=(TextView) findViewById(R.id.content);
		picquantity=(TextView) findViewById(R.id.picquantity);
		pics=(NoScrollGridView) findViewById(R.id.pics);
		
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;// 获取分辨率宽度
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("运动详情");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener(){

			@Override
			public void onClick() {
			finish();
			}});
		headerLayout.leftButtoClickListener();
		
		education=new Educations();
		education=(Educations) this.getIntent().getSerializableExtra("record");
		try {
			// Anything after the first 19 characters, such as fractional seconds, is dropped
			// before parsing. A shorter value throws before parsing. A parse failure only prints
			// the trace and leaves the time view unset.
			Date date=sdf1.parse(education.educationTime.substring(0,19));
			time.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		name.setText(education.stuName);
		content.setText(education.educationContent);
		// Splitting "" yields one empty element, so the count checks for "" explicitly and shows
		// 0. Splitting "a.jpg;b.jpg" gives 2, and so does "a.jpg;b.jpg;", because split drops
		// trailing empty strings.
		picurl=education.educationPic.split(";");
		picquantity.setText("（共"+(education.educationPic.equals("")?0:picurl.length)+"张）");
		// With no pictures, the grid is hidden entirely rather than left empty.
		if(education.educationPic.equals("")){
			pics.setVisibility(View.GONE);
		}else{
			pics.setVisibility(View.VISIBLE);
			pics.setAdapter(new PictureAdapter(this, education.educationPic));
			
		}
		
		// The tapped position is sent as "ID", so the viewer opens on that picture within the full
		// semicolon-separated list.
		pics.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Bundle b = new Bundle();
			    b.putInt("ID", arg2);
			    b.putString("pics", education.educationPic);
			    Utils.startActivity(RecordActivity.this, ClazzPhotoActivity.class, b);
			}});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Page start and end are reported under the same mPageName so MobclickAgent can pair them.
	    MobclickAgent.onPageStart(mPageName );
	    MobclickAgent.onResume(this);          
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName ); 
	    MobclickAgent.onPause(this);
	}
	
}
