/*
 * Guide screen that pages through the fixed drawables in GUIDES, one full-page image each, and
 * shows the start button only on the last page. Pressing it opens the splash screen and finishes
 * this one.
 */
package com.dradalio.xiaoxin.splash;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 第一次安装后的引导页: 左右滑动几张图片, 最后一页的按钮回到启动页, 由它决定下一个界面。
 */
public class LoadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page order; the last-page check uses GUIDES.length, so adding an entry moves the start
	 * button to the new last page.
	 */
	private static final int[] GUIDES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
	private ViewPager vp_guide;
	private Button btn_start;
	private final String mPageName = "LoadActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_load);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		btn_start = (Button) findViewById(R.id.btn_start);
	}

	@Override
	protected void initView() {
		btn_start.setOnClickListener(this);
		// Starts hidden; only onPageSelected shows it, when the last index is reached.
		btn_start.setVisibility(View.GONE);
		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own ImageView, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(LoadActivity.this);
				// FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(GUIDES[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view the pager drops, so the container holds only the pages it
				// keeps.
				container.removeView((View) object);
			}
		});
		vp_guide.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只在最后一页显示进入按钮
				btn_start.setVisibility(position == GUIDES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_start) {
			// 启动页已记下启动次数, 再次打开时按是否有手机号进入登录或注册
			openActivity(SplashActivity.class);
			// Finishing removes the guide from the back stack.
			finish();
		}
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
