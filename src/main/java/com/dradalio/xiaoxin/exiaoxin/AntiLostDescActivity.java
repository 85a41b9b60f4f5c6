/*
 * Shows the details of one LostInfo passed in the launching intent under "info": an image carousel
 * built from its picUrl, split on semicolons, above a three-tab pager of fragments. With several
 * images the carousel adapter reports a huge page count and maps each position back to a real
 * image by modulo, so swiping seems endless in both directions. A row of dots follows the current
 * image through the page-change listener. A handler runnable advances the carousel every four
 * seconds and is removed in onDestroy. Tapping an image opens a photo viewer at that image's
 * index.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.PagerSlidingTabStrip_Desc;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AntiLostDescActivity extends FragmentActivity {
	private RelativeLayout title_layout;
	private Button back;
	private TextView title_string;

	private final String mPageName = "AntiLostDescActivity";
	private MyPagerAdapter adapter = null;
	MyPageChangeListener listener = null;

	private String[] TITLES = { "详情", "评论", "线索" };
	private TabAdapter mTabTextAdapter;
	PagerSlidingTabStrip_Desc mTabs;
	public ViewPager pager;

	ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	ArrayList<View> mViewList = new ArrayList<View>();
	private LinearLayout mCustomSpace = null;

	/**
	 * Static, so it holds the LostInfo of the detail screen opened last; initView sets it from the
	 * intent.
	 */
	public static LostInfo lostinfo;

	private List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();

	public ViewPager img_pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.antilost_desc);
		findViewById();
		initView();
	}

	private void findViewById() {
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		img_pager = (ViewPager) findViewById(R.id.img_pager);
		pager = (ViewPager) findViewById(R.id.pager);
		mTabs = (PagerSlidingTabStrip_Desc) findViewById(R.id.tabs);
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
	}

	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("防拐详情");
		lostinfo = (LostInfo) getIntent().getSerializableExtra("info");
		try {
			// If picUrl is null the exception is caught and no images or dots are built; a string
			// with no semicolon yields a single image.
			imgs = lostinfo.picUrl.split(";");
			for (int i = 0; i < imgs.length; i++) {
				ImageView image = new ImageView(this);
				image.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each listener keeps its image's index, which it passes to the photo viewer.
				image.setOnClickListener(new ClickListener(i));
				mImageViewList.add(image);

				// 小圆点
				View pointView = new View(this);
				// The dots are 14 by 14 pixels with 3 pixel side margins; LayoutParams takes raw
				// pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						14, 14);
				params.setMargins(3, 0, 3, 0);
				pointView.setLayoutParams(params);
				pointView.setBackgroundResource(R.drawable.dot_normal);
				mCustomSpace.addView(pointView);
				mViewList.add(pointView);
			}
		} catch (Exception e) {
		}

		fragments.add(new AntiLostDescDescFragment());
		fragments.add(new AntiLostDescCommentFragment());
		fragments.add(new AntiLostDescClueFragment());

		mTabTextAdapter = new TabAdapter(getSupportFragmentManager(),
				TITLES, fragments);
		pager.setAdapter(mTabTextAdapter);
		// Keeps one neighbouring tab page alive on each side of the current one.
		pager.setOffscreenPageLimit(1);
		mTabs.setViewPager(pager);
		mTabs.addFragmentsLsit(fragments);

		mTabs.setBackgroundResource(R.color.white);
		mTabs.setDividerColorResource(R.color.light_grey);
		mTabs.setIndicatorHeight(CommonTools.dip2px(this, 2));
		mTabs.setIndicatorColorResource(R.color.main_color);

		adapter = new MyPagerAdapter();
		listener = new MyPageChangeListener();
		img_pager.setAdapter(adapter);
		img_pager.setOnPageChangeListener(listener);
		// Starts at a multiple of the image count near the middle of the range, so the page maps
		// to image 0 and can move back or forward. With 3 images: Integer.MAX_VALUE / 2 =
		// 1073741823, divided by 3 gives 357913941, times 3 gives 1073741823, and 1073741823 % 3 =
		// 0.
		img_pager.setCurrentItem((Integer.MAX_VALUE / 2 / mImageViewList.size())
				* mImageViewList.size()
				+ 0);
		// Matches the starting page at image 0 and the listener's initial historyPosition of 0.
		mViewList.get(0).setBackgroundResource(R.drawable.dot_focused);
		// Autoplay starts only when there is more than one image.
		if (imgs.length > 1) {
			handler.postDelayed(loopPlay, 4000);// 每4秒钟切换一张图片
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the runnable from reposting itself after the activity is gone.
		handler.removeCallbacks(loopPlay);
		super.onDestroy();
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
	}

	Runnable loopPlay = new Runnable() {
		@Override
		public void run() {
			int position = img_pager.getCurrentItem();
			// The wrap branch runs only when the pager index equals imgs.length - 1. From the
			// middle start the else branch increments the index, and the adapter's modulo turns
			// that into the next image.
			if (position == imgs.length - 1) {
				position = 0;
				img_pager.setCurrentItem(position);
			} else {
				img_pager.setCurrentItem(++position);
			}
			handler.postDelayed(loopPlay, 4000);// 每4秒钟切换一张图片
		}
	};

	class ClickListener implements View.OnClickListener {
		private int position = 0;

		public ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			Bundle b = new Bundle();
			b.putInt("ID", position);
			// Sends the whole semicolon-joined picUrl together with the tapped index so the viewer
			// can page through every image.
			b.putString("pics", lostinfo.picUrl);
			Utils.startActivity(AntiLostDescActivity.this, ClazzPhotoActivity.class, b);
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// With one image or none the real count is used, so a single image does not scroll.
			return mImageViewList.size() > 1 ? Integer.MAX_VALUE
					: mImageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			try {
				int index = position % mImageViewList.size();
				// Java's % keeps the sign of the dividend, so a negative position is shifted up
				// into the range 0 to size - 1.
				if (index < 0) {
					index = index + mImageViewList.size();
				}
				ImageView iv = mImageViewList.get(index);
				// A page still showing this image keeps it; this page gets its own copy.
				if (iv.getParent() != null) {
					iv = new ImageView(AntiLostDescActivity.this);
					iv.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setOnClickListener(new ClickListener(index));
				}
				view = iv;
				// Image paths are relative and get Global.baseURL in front; imgs and
				// mImageViewList share the same order.
				LoadingImgUtil.loadimgAd(Global.baseURL + imgs[index], iv,
						null, true);
				// The view is detached from any old parent first; addView throws
				// IllegalStateException for a view that already has a parent.
				ViewParent vp = iv.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(view);
				}
				((ViewPager) container).addView(view);
			} catch (Exception e) {
				// On failure a blank view is returned without being added to the container.
				view = new View(AntiLostDescActivity.this);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int historyPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				// Maps the pager index to a dot index; for example, with 3 dots, page 1073741824
				// gives dot 1.
				position = position % mViewList.size();
				// Clears the dot selected before, then focuses the new one, so exactly one dot
				// stays highlighted.
				mViewList.get(historyPosition).setBackgroundResource(
						R.drawable.dot_normal);
				mViewList.get(position).setBackgroundResource(
						R.drawable.dot_focused);
				historyPosition = position;
			} catch (Exception e) {

			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A message to this handler makes the carousel adapter rebuild its pages.
			adapter.notifyDataSetChanged();
		}

	};


	/**
	 * Serves the tab fragments by position; the count comes from the titles, so the list must hold
	 * at least TITLES.length fragments.
	 */
	class TabAdapter extends FragmentPagerAdapter {
    	private String[] TITLES = null;
     	private List<LazyLoadBaseFragment> fragments;

    	public TabAdapter(FragmentManager fm, String[] titles,
    			List<LazyLoadBaseFragment> appFragments) {
    		super(fm);
    		TITLES = titles;
    		fragments = appFragments;
    	}

    	@Override
    	public Fragment getItem(int index) {
    		return fragments.get(index);
    	}

    	@Override
    	public int getCount() {
    		return TITLES.length;
    	}

    	@Override
    	public CharSequence getPageTitle(int position) {
    		return TITLES[position];
    	}
    }


	/**
	 * The picUrl entries split on semicolons, read by the carousel adapter and by the autoplay
	 * runnable.
	 */
	private String[] imgs = null;

}
