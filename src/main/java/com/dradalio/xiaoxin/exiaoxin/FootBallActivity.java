/*
 * Campus football screen, built by overriding the hooks of TopTabFragmentActivity. Those hooks set
 * up the header, the five tab fragments, their titles and the tab strip's look. The top-right
 * button opens the football homework publishing screen. Page visits are reported to the analytics
 * agent on resume and on pause.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 校园足球：顶部标签页依次是足球新闻、教学、明星、三位一体、足球作业，右上角发布足球作业。
 */
public class FootBallActivity extends TopTabFragmentActivity {

	/**
	 * Page name given to the analytics agent; onPageStart and onPageEnd must receive the same
	 * value for the visit to pair up.
	 */
	private final String mPageName = "FootBallActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void initHeaderLayout() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("校园足球");
		msg_more.setVisibility(View.VISIBLE);
		msg_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FootBallActivity.this, PublishFootBallActivity.class));
			}
		});
	}

	@Override
	public void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new NewsFragment());
		fragments.add(new TeachingFragment());
		fragments.add(new StarFragment());
		fragments.add(new ThreeOneFragment());
		// The five fragments, in this order, line up with the five titles in settabTitle. Changing
		// one list without the other puts labels over the wrong pages.
		fragments.add(new TaskFragment());
	}

	@Override
	public void settabTitle() {
		title = new String[] { "新闻", "教学", "明星", "三位一体", "作业" };
	}

	@Override
	public void initmTabs() {
		mTabs.setViewPager(mViewPager);
		mTabs.addFragmentsLsit(fragments);
		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.light_grey);
		// The indicator is 2 dp, converted to pixels for the current screen density.
		mTabs.setIndicatorHeight(dip2px(this, 2));
		mTabs.setIndicatorColorResource(R.color.main_color);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
