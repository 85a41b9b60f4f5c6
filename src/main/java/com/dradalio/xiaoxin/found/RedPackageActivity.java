/*
 * Shows a red-packet screen with two swipeable pages, a cash page and a preferential page, under a
 * header and a tab strip. onCreate registers the activity with AppManager and inflates the layout.
 * It then calls findViewById to bind the header, tabs and pager, and initView to wire them
 * together, so the views exist before initView uses them. onPause and onResume report the session
 * to MobclickAgent.
 */
package com.dradalio.xiaoxin.found;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ViewPagerAdapter;
import com.dradalio.xiaoxin.fragment.CashFragment;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.fragment.PreferentFragment;
import com.dradalio.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RedPackageActivity extends FragmentActivity{

	// 标题
	private String[] TITLES = new String[] { "现金红包", "优惠红包" };
    private ViewPagerAdapter adapter = null;
    private HeaderLayout headerLayout ;//顶部标题自定义布局
    private ConsumingPagerSlidingTabStrip mTabs;//导航
    public ViewPager mViewPager;//内容详情区域的滑动组件
    /**
     * One list, shared by the pager adapter and the tab strip, so both see the same pages in the
     * same order.
     */
    public List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();

    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;//是否数据data已加载至控件中
    boolean nodata=false;//标示信息列表时候为空  ，   默认为false

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_red_package);
		findViewById();
		initView();
	}
	
	//findViewById
	protected void findViewById(){
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
	}
	
	//初始化view
	protected void initView(){
		fragments.add(new CashFragment());
		fragments.add(new PreferentFragment());
		// Stretches the header bar to the full screen width in pixels, read from the default
		// display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("红包");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		
		// Converts 4 dp to pixels for the gap between pages; at density 2.0 this gives 8 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()); 
		mViewPager.setPageMargin(pageMargin);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
        mViewPager.setAdapter(adapter);
        // The tab strip is bound after the pager has its adapter, so it can read the page titles.
        mTabs.setViewPager(mViewPager);
        //设置fragment导航
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.light_grey);
        mTabs.setIndicatorHeight(dip2px(this,3));
        mTabs.setIndicatorColorResource(R.color.main_color);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 根据手机的分辨率dip 的单位 转成px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5, and at density 2.75 gives 8.25 + 0.5, cut to 8.
		return (int) (dpValue * scale + 0.5f);
	}

	//友盟
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
