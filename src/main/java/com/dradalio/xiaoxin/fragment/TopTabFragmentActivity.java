/*
 * Base activity for screens with a title header and a tab strip over a fragment pager. onCreate
 * removes the window title, registers the activity with AppManager, inflates circle_activity and
 * looks up its views. initView then calls the subclass hooks to fill the header, the fragment list
 * and the tab titles, and wires them into the pager.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ViewPagerFragmentPagerAdapter;
import com.dradalio.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.MyViewPager;

import java.util.List;

public abstract class TopTabFragmentActivity extends FragmentActivity{

	protected ConsumingPagerSlidingTabStrip mTabs;
	protected Button back;
	protected Button msg_more;
	/**
	 * Static, so it holds the pager of the most recently created instance.
	 */
	public static MyViewPager mViewPager;
	public List<Fragment> fragments;
	public String[] title;
	protected HeaderLayout headerLayout;
	protected TextView titleText;
	public ViewPagerFragmentPagerAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.circle_activity);
        findViewById();
		initView();
	}
	
	protected void findViewById(){
		mTabs=(ConsumingPagerSlidingTabStrip)findViewById(R.id.mtabs);
		mViewPager=(MyViewPager)findViewById(R.id.pager);
		back=(Button)findViewById(R.id.back);
		msg_more=(Button)findViewById(R.id.msg_more);
		titleText=(TextView)findViewById(R.id.titleText);
	}
	
	/**
	 * Order matters: initFragments and settabTitle must fill fragments and title before the
	 * adapter is built, and initmTabs runs only after the pager has its adapter.
	 */
	protected void initView(){
		initHeaderLayout();
		initFragments();
		settabTitle();
		adapter=new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, title);
		mViewPager.setAdapter(adapter);
		initmTabs();
	}
	
	public abstract void initHeaderLayout();
	public abstract void initFragments();
	public abstract void settabTitle();
	public abstract void initmTabs();
	
	 /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
   public int dip2px(Context context, float dpValue) {
       // Scales by screen density and rounds to the nearest pixel, e.g. 10 dp at density 2.0 gives
       // 10*2+0.5 = 20.5, which becomes 20; 5 dp at density 1.5 gives 8.
       final float scale = context.getResources().getDisplayMetrics().density;
       return (int) (dpValue * scale + 0.5f);
   }
	   

public void update(int size){
	
}
	
}
