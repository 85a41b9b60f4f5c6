/*
 * Hosts the anti-lost screen: a title bar with a back button and a publish button over a
 * three-page ViewPager of fragments, linked to a sliding tab strip. onCreate binds the views and
 * creates the fragments before initView wires the adapter and tab strip, so that order must hold.
 * Publishing runs as a request for result, and a matching result rebuilds every page from new
 * fragments. Teardown clears static state held by this class and by PictureScrollView.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AntiLostFragmentPagerAdapter;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.view.PagerSlidingTabStrip;
import com.dradalio.xiaoxin.view.PictureScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AntiLostActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Points at the live activity from onCreate until onDestroy, after which it is null, so any
	 * reader must check for null.
	 */
	public static AntiLostActivity instance = null;
	private RelativeLayout title_layout;
	private Button back;
	private TextView title_string;
	private Button complete;
	private RelativeLayout title_right_layout;
	/**
	 * Static like instance and cleared in onDestroy; it holds the pager of whichever instance ran
	 * onCreate last.
	 */
	public static ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private String[] TITLES = { "全国", "我的线索", "@与我相关" };
	private AntiLostFragmentPagerAdapter adapter = null;
	/**
	 * The same list object goes to the adapter and the tab strip; onActivityResult refills this
	 * object instead of replacing it.
	 */
	private List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_antilost);
		findViewById();
		initView();
	}

	protected void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		complete = (Button) findViewById(R.id.complete);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Fragment order must match TITLES, since the adapter pairs position i of both arrays.
		fragments.add(new PictureFragment());
		fragments.add(new MyClueFragment());
		fragments.add(new AboutMeFragment());
	}

	protected void initView() {
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("防拐防丢");
		title_right_layout.setVisibility(View.VISIBLE);
		complete.setText("发布");
		complete.setOnClickListener(this);

		// Keeps one page on each side of the current page alive, so the third page is created only
		// once the second is shown.
		mViewPager.setOffscreenPageLimit(1);

		adapter = new AntiLostFragmentPagerAdapter(
				getSupportFragmentManager(), TITLES, fragments);

		mViewPager.setAdapter(adapter);
		mTabs.setViewPager(mViewPager);
		// The tab strip is given the fragments after setViewPager, so it has both the pager and
		// the pages.
		mTabs.addFragmentsLsit(fragments);

		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.light_grey);
		// A 2 dp indicator height, converted to pixels for this screen's density.
		mTabs.setIndicatorHeight(CommonTools.dip2px(this, 2));
		mTabs.setIndicatorColorResource(R.color.main_color);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// Request code 30 is the one used for the publish screen in onClick; the rebuild runs only
		// when that screen answers with result code 40.
		if (arg0 == 30 && arg1 == 40) {
			// The old fragments leave the manager, else the new adapter finds them by tag again.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (LazyLoadBaseFragment f : fragments) {
				transaction.remove(f);
			}
			transaction.commit();
			// Clearing and refilling keeps every holder of this list on the new fragments.
			fragments.clear();
			fragments.add(new PictureFragment());
			fragments.add(new MyClueFragment());
			fragments.add(new AboutMeFragment());
			adapter = new AntiLostFragmentPagerAdapter(
					getSupportFragmentManager(), TITLES, fragments);
			mViewPager.setAdapter(adapter);
			mTabs.setViewPager(mViewPager);
			// Sets the first tab's label back to the value of TITLES[0].
			mTabs.firstTab.setText("全国");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pending work queued in PictureScrollView is dropped whenever this screen leaves the
		// foreground.
		if (PictureScrollView.taskCollection != null) {
			PictureScrollView.taskCollection.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception here is caught and ignored, so the steps after the failing one are
		// skipped.
		try {
			instance = null;
			mViewPager = null;
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, hence the flag check.
			if (PictureScrollView.broadcast != null
					&& PictureScrollView.isReceiverRegister) {
				unregisterReceiver(PictureScrollView.broadcast);
				PictureScrollView.broadcast = null;
			}
			// Resets PictureScrollView's static filters so the next launch starts from empty
			// values.
			PictureScrollView.provinceId = "";
			PictureScrollView.cityId = "";
			PictureScrollView.areaId = "";
			PictureScrollView.first_index = "";
			PictureScrollView.index = "";
			PictureScrollView.isReceiverRegister = false;
			Intent intent = new Intent("com.csbjstx.service.antilostcancel");
			intent.putExtra("msg", "");
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.set_setting_black:
			finish();
			break;
		case R.id.complete:
			intent = new Intent(this,PublishAntiLostActicity.class);
			// Sends the index of the visible tab so the publish screen knows which page it was
			// opened from.
			intent.putExtra("currentItem", mViewPager.getCurrentItem());
			startActivityForResult(intent, 30);
			break;
		default:
			break;
		}
	}
}
