/*
 * Shows three gift tabs (exchanged, received and given) by filling in the title, header, fragment
 * and tab hooks of TopTabFragmentActivity. The intent's extras become the arguments of the first
 * two fragments; MyExchangeFragment reads "isAvailable" from them.
 */
package com.dradalio.xiaoxin.mall;

import android.os.Bundle;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;
import com.dradalio.xiaoxin.util.CommonTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的礼物
 */
public class MyGiftActivity extends TopTabFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void settabTitle() {
		title = new String[] { "我兑换的","我收到的",
				"我赠送的"};
	}

	@Override
	public void initHeaderLayout() {
		titleText.setText("我的礼物");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		msg_more.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initFragments() {
		fragments = new ArrayList<>();
		Bundle bundle = getIntent().getExtras();
		MyExchangeFragment mf1 = new MyExchangeFragment();
		mf1.setArguments(bundle);
		fragments.add(mf1);
		MyReceiveFragment mf2 = new MyReceiveFragment();
		mf2.setArguments(bundle);
		fragments.add(mf2);
		MyGiveFragment mf3 = new MyGiveFragment();
		// The third fragment gets no arguments.
		fragments.add(mf3);
	}

	@Override
	public void initmTabs() {
		mViewPager.setOffscreenPageLimit(1);
		// -1 means the intent has no "position" extra, and the first tab opens.
		int position = getIntent().getIntExtra("position", -1);
		if(position != -1) {
			mViewPager.setCurrentItem(position);
		} else {
			mViewPager.setCurrentItem(0);
		}
		mTabs.setViewPager(mViewPager);
		mTabs.addFragmentsLsit(fragments);
		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.light_grey);
		mTabs.setIndicatorHeight(CommonTools.dip2px(this, 2.0F));
		mTabs.setIndicatorColorResource(R.color.main_color);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
