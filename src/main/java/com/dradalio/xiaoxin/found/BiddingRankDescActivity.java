/*
 * Shows one shop's details for the "shopId" extra, along with a picture carousel. A worker thread
 * posts shoperId and userId to clickShoperDetails and stores the returned BiddingRank in rank.
 * Message 0 then fills the text fields, builds one ImageView and one indicator dot per
 * ';'-separated picture path, wires the pager and starts loopPlay on lunbo_handler every 4
 * seconds. Message 1 only reports failure. onDestroy removes the pending loopPlay, and tapping a
 * picture opens ClazzPhotoActivity with that picture's index and the raw picture string.
 */
package com.dradalio.xiaoxin.found;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.BiddingRank;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BiddingRankDescActivity extends BaseActivity implements View.OnClickListener{
	private final String mPageName = "BiddingRankDescActivity";
	private HeaderLayout header;
	/**
	 * Starts as an empty object and is replaced by the worker thread's result. The main thread
	 * reads it only after message 0.
	 */
	private BiddingRank rank = new BiddingRank();
	private TextView name;
	private TextView desc;
	private ViewPager img_pager;
	private Handler handler;// 用来获取信息，更新UI
	private String shopId;
	private Handler lunbo_handler;// 用来实现轮播图
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	private ArrayList<View> mViewList = new ArrayList<View>();
	private LinearLayout custom_space;
	private String[] imgUrls = null;
	private MyPagerAdapter adapter;
	private MyPageChangeListener listener;
	private TextView address;
	private TextView contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_biddingrank_desc);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		name = (TextView) findViewById(R.id.name);
		desc = (TextView) findViewById(R.id.desc);
		img_pager = (ViewPager) findViewById(R.id.img_pager);
		custom_space = (LinearLayout) findViewById(R.id.custom_space);
		address = (TextView) findViewById(R.id.address);
		contact = (TextView) findViewById(R.id.contact);
		header = (HeaderLayout) findViewById(R.id.header);
	}

	@Override
	protected void initView() {
		DialogManager.getInstance().createLoadingDialog(this, "正在加载中...")
				.show();
		header.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Forces the header's top bar to the full screen width in pixels.
		header.set_top.setLayoutParams(new LinearLayout.LayoutParams(
				widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		header.setTilte("详情");
		header.leftButtoClickListener();
		header.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		shopId = getIntent().getStringExtra("shopId");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					name.setText(rank.s_name);
					// The four leading spaces indent each text field.
					desc.setText("    " + rank.s_desc);
					StringBuilder sb = new StringBuilder("");
					if (!TextUtils.isEmpty(rank.s_phone)) {
						// With phone "123" and tel "456" this builds "123  、456"; with only tel it
						// is "456". The contact line then becomes "    123  、456  " plus the user
						// name.
						sb.append(rank.s_phone + "  、");
					}
					if (!TextUtils.isEmpty(rank.s_tel)) {
						sb.append(rank.s_tel);
					}
					contact.setText("    " + sb.toString() + "  " + rank.s_user_name);
					address.setText("    " + rank.s_address);
					// 启动轮播图的处理
					imgUrls = rank.s_pic.split(";");
					ImageView imageView = null;
					try {
						for (int i = 0; i < imgUrls.length; i++) {
							imageView = new ImageView(BiddingRankDescActivity.this);
							imageView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// Each ImageView gets its own index i, which the click listener passes
							// on as "ID".
							imageView.setOnClickListener(new ClickListener(i));
							mImageViewList.add(imageView);
							View view = new View(BiddingRankDescActivity.this);
							// The dots are 14x14 px with 3 px side margins. They are added to
							// mViewList in page order, so a dot's index equals its pager position.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(14,
									14);
							lp.setMargins(3, 0, 3, 0);
							view.setLayoutParams(lp);
							view.setBackgroundResource(R.drawable.dot_normal);
							custom_space.addView(view);

							mViewList.add(view);
						}
					} catch (Exception e) {
					}
					adapter = new MyPagerAdapter();
					listener = new MyPageChangeListener();
					img_pager.setAdapter(adapter);
					img_pager.setOnPageChangeListener(listener);
					img_pager.setCurrentItem(0);
					// Matches setCurrentItem(0) and the listener's starting historyPosition of 0.
					mViewList.get(0).setBackgroundResource(R.drawable.dot_focused);

					//开启轮播
					lunbo_handler.postDelayed(loopPlay, 4000);

					DialogManager.getInstance().cancelDialog();
					break;
				case 1:
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(BiddingRankDescActivity.this,
							R.string.fail_to_request);
					break;
				}
			}

		};

		// Serves as the timer queue for loopPlay. It is created on the main thread before the
		// worker starts, so it exists before message 0 can arrive.
		lunbo_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				adapter.notifyDataSetChanged();

			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					String UrlApi = Global.UrlApi
							+ "api/v2/shops/clickShoperDetails";
					JSONObject obj = new JSONObject();
					obj.put("shoperId", shopId);
					obj.put("userId", UserPreference.getInstance(
							BiddingRankDescActivity.this).getUid());
					rank = JsonUtil.getBiddingRankDesc(UrlApi, obj.toString(),
							UserPreference.getInstance(
									BiddingRankDescActivity.this).getToken(),
							UserPreference.getInstance(
									BiddingRankDescActivity.this).getUid());
					// A null result is message 1 (failure); otherwise message 0 renders rank.
					if (rank == null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 每4秒切换到下一张图，到最后一张后回到第一张
	private Runnable loopPlay = new Runnable() {
		@Override
		public void run() {

			// 更新viewpager的页面
			int position = img_pager.getCurrentItem();
			// With three pictures, position 2 wraps to 0, and positions 0 and 1 advance by one.
			if (position == imgUrls.length - 1) {
				position = 0;
				img_pager.setCurrentItem(position);
			} else {

				img_pager.setCurrentItem(++position);
			}

			// 重新启动handler
			lunbo_handler.postDelayed(loopPlay, 4000);
		}

	};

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending loopPlay so the self-reposting cycle stops with the activity.
		lunbo_handler.removeCallbacks(loopPlay);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// One page per ImageView built from the picture list.
			return mImageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView temp = mImageViewList.get(position);
			// The image URL is Global.baseURL plus the path with "/small" swapped for "/normal",
			// so "p/small/x.jpg" loads "p/normal/x.jpg". The load runs each time a page is
			// instantiated.
			LoadingImgUtil.loadimgAd(Global.baseURL
					+ imgUrls[position].replace("/small", "/normal"), temp,
					null, true);
			container.addView(temp);

			return temp;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The same cached ImageView is removed here. Each view is reused on the next
			// instantiate, so it must be detached from the container before it is added again.
			container.removeView(mImageViewList.get(position));
		}
	}

	class ClickListener implements View.OnClickListener {
		private int position;

		public ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putInt("ID", position);
			b.putString("pics", rank.s_pic);
			openActivity(ClazzPhotoActivity.class, b);
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Tracks which dot is currently focused, so only that dot is reset when the page changes.
		 */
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
				mViewList.get(historyPosition).setBackgroundResource(
						R.drawable.dot_normal);
				mViewList.get(position).setBackgroundResource(
						R.drawable.dot_focused);

				historyPosition = position;
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
}
