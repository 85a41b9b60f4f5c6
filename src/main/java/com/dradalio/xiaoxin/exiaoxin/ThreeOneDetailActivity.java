/*
 * Shows a newest-first list of football news for one of three categories, chosen by the "flag"
 * extra and fetched from the searchfootball endpoint. There are three kinds of request: the first
 * load (flag "-1"), pull-to-refresh (flag "1", sending endTime as "startTime") and load-more (flag
 * "0", sending startTime as "endTime"). Each runs JsonUtil on a worker thread and posts its list
 * to the handler with what 0, 1 or 2. On the main thread the handler keeps the newest item out of
 * the list as the header entry and moves the two time cursors. Tapping the header or a row opens
 * DetailNewsActivity.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListFootBallNewsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 足球新闻详情页
 */
public class ThreeOneDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private CustomListView lv_news;
	private ImageView iv_icon;
	private TextView tv_title;
	private View header;
	private ArrayList<FootBallNews> aFootBallNews;
	private ListFootBallNewsAdapter listFootBallNewsAdapter;
	private ImageView no_data;
	/**
	 * Newest item, shown in the header and kept out of aFootBallNews. It starts as an empty
	 * FootBallNews so that a header tap before any data arrives still has an object.
	 */
	private FootBallNews removrefootBallNews;
	private Button back;
	private String uid = "";
	private String token = "";
	private View footer;
	/**
	 * createTime of the oldest item loaded so far, sent as "endTime" when more is loaded. It stays
	 * empty until a non-empty page arrives.
	 */
	private String startTime = "";
	/**
	 * createTime of the newest item loaded so far, sent as "startTime" on refresh.
	 */
	private String endTime = "";
	private TextView title;
	/**
	 * Category code sent with every request; it stays empty when the flag is not "1", "2" or "3".
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.footballthreedetail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// Inflated with no parent so it can be attached later through addHeaderView.
		header = getLayoutInflater().inflate(R.layout.footballheader, null);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		no_data = (ImageView) findViewById(R.id.no_data);
		lv_news = (CustomListView) findViewById(R.id.lv_news);
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// getExtras() is null when the intent carries no extras, which would throw here, so
		// callers must put a "flag" bundle.
		String flag = getIntent().getExtras().getString("flag");
		if (flag != null && "1".equals(flag)) {
			type = "10000089";
			title.setText("足球大课间");
		}else if(flag != null && "2".equals(flag)){
			type = "10000090";
			title.setText("足球体育课");
		}else if(flag != null && "3".equals(flag)){
			type = "10000091";
			title.setText("足球班级联赛");
		}

		uid = UserPreference.getInstance(this).getUid();
		token = UserPreference.getInstance(this).getToken();
		// The list uses this header as position 1, so data rows start at position 2 (see the click
		// listener).
		lv_news.addHeaderView(header);

		removrefootBallNews = new FootBallNews();

		aFootBallNews = new ArrayList<FootBallNews>();
		listFootBallNewsAdapter = new ListFootBallNewsAdapter(this,
				aFootBallNews);
		lv_news.setAdapter(listFootBallNewsAdapter);

		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FootBallNews footBallNews;
				// Row positions are offset by two, so position 5 maps to aFootBallNews.get(3).
				// Positions past the end of the list, such as a footer, return without navigating.
				if (position == 1) {
					footBallNews = removrefootBallNews;
				} else if (position - 2 >= aFootBallNews.size()) {
					return;
				} else {
					footBallNews = aFootBallNews.get(position - 2);
				}
				Intent intent = new Intent(ThreeOneDetailActivity.this,
						DetailNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsCode", footBallNews.pId);
				bundle.putString("url", footBallNews.url);
				// The detail screen gets the second picture field prefixed with Global.baseURL,
				// while the header image uses picUrl.
				bundle.putString("picurl", Global.baseURL
						+ footBallNews.picUrl2);
				bundle.putString("title", footBallNews.title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv_news.state = 3;
		setListener();

		getFootBallNews();
	}

	protected void getFootBallNews() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				final String url = Global.FootBallApi + "api/v2/searchfootball";
				final JSONObject obj = new JSONObject();
				obj.put("type", type);
				obj.put("flag", "-1");
				// The network call runs off the main thread; only the handler touches views.
				new Thread() {
					public void run() {
						super.run();
						final ArrayList<FootBallNews> fArrayList = JsonUtil
								.getFootBallNewsJson(obj.toString(), url, uid,
										token);
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = fArrayList;
						handler.sendMessage(msg);
					};
				}.start();
			} catch (Exception e) {
				// Reached when the request JSON cannot be built; failures inside run() are not
				// handled here.
				lv_news.onRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				CommonTools.showToast(this, "获取失败!");
			}
		} else {
			lv_news.onRefreshComplete();
			no_data.setVisibility(View.VISIBLE);
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	private void setListener() {
		lv_news.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(ThreeOneDetailActivity.this)) {
					try {
						final String url = Global.FootBallApi
								+ "api/v2/searchfootball";
						final JSONObject obj = new JSONObject();
						obj.put("type", type);
						obj.put("flag", "1");
						// Asks only for items newer than the current newest, for example endTime
						// "T5" gives startTime "T5".
						obj.put("startTime", endTime);
						new Thread() {
							public void run() {
								super.run();
								final ArrayList<FootBallNews> fArrayList = JsonUtil
										.getFootBallNewsJson(obj.toString(),
												url, uid, token);
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = fArrayList;
								handler.sendMessage(msg);
							};
						}.start();
					} catch (Exception e) {
						lv_news.onRefreshComplete();
						CommonTools.showToast(ThreeOneDetailActivity.this, "获取失败!");
					}
				} else {
					lv_news.onRefreshComplete();
					CommonTools.showToast(ThreeOneDetailActivity.this, "网络连接不可用!");
				}
			}
		});

		footer = View.inflate(this, R.layout.footer, null);
		lv_news.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// The footer is attached only once at least 10 items are listed, so a first page
				// of 9 shows no load-more footer.
				if (aFootBallNews.size() >= 10) {
					lv_news.addFooterView(footer);
				}
			}
		});
		lv_news.setOnFootLoadingListener(new MyFoodListener());
	}

	/**
	 * Loads the next older page, cursored by startTime, and the handler appends it as what 2.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(ThreeOneDetailActivity.this)) {
				try {
					final String url = Global.FootBallApi
							+ "api/v2/searchfootball";
					final JSONObject obj = new JSONObject();
					obj.put("type", type);
					obj.put("flag", "0");
					obj.put("endTime", startTime);
					new Thread() {
						public void run() {
							super.run();
							final ArrayList<FootBallNews> fArrayList = JsonUtil
									.getFootBallNewsJson(obj.toString(), url,
											uid, token);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						};
					}.start();
				} catch (Exception e) {
					lv_news.onFootLoadingComplete();
					// The footer is removed on failure too, so the loading footer never stays on
					// screen.
					lv_news.removeFooterView(footer);
					CommonTools.showToast(ThreeOneDetailActivity.this, "获取失败!");
				}
			} else {
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				CommonTools.showToast(ThreeOneDetailActivity.this, "网络连接不可用!");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList<FootBallNews> fNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onRefreshComplete();
				if (fNews == null || fNews.size() == 0) {
					header.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
					header.setVisibility(View.VISIBLE);
					tv_title.setText(fNews.get(0).title);
					LoadingImgUtil.loadimgAd(Global.baseURL
							+ fNews.get(0).picUrl, iv_icon, null, true);
					// Cursors are read before remove(0), so the header item sets endTime. For five
					// items A..E, A goes to the header, B..E become rows, endTime is A's time and
					// startTime is E's time.
					startTime = fNews.get(fNews.size() - 1).createTime;
					endTime = fNews.get(0).createTime;
					removrefootBallNews = fNews.remove(0);
					aFootBallNews.addAll(fNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				ArrayList<FootBallNews> ballNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onRefreshComplete();
				if (ballNews != null && ballNews.size() != 0) {
					no_data.setVisibility(View.GONE);
					header.setVisibility(View.VISIBLE);
					tv_title.setText(ballNews.get(0).title);
					LoadingImgUtil.loadimgAd(Global.baseURL
							+ ballNews.get(0).picUrl, iv_icon, null, true);
					// Only the newer boundary moves; startTime keeps the oldest item already
					// loaded.
					endTime = ballNews.get(0).createTime;

					// The old header item goes back to the top of the list before the new newest
					// item takes its place. A null item or one with an empty pId is not
					// re-inserted.
					if (removrefootBallNews != null
							&& !"".equals(removrefootBallNews.pId)) {
						aFootBallNews.add(0, removrefootBallNews);
					}
					removrefootBallNews = ballNews.remove(0);
					// Inserting at index 0 keeps newest first. With three new items N1..N3, N1
					// becomes the header and N2, N3, the old header and then the older rows
					// follow.
					aFootBallNews.addAll(0, ballNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;

			case 2:
				ArrayList<FootBallNews> moreNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				if (moreNews != null && moreNews.size() != 0) {
					// Moves the older cursor to the last item of the new page so the next load
					// continues from there.
					startTime = moreNews.get(moreNews.size() - 1).createTime;
					aFootBallNews.addAll(moreNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Page name reported to Umeng analytics; onResume starts and onPause ends the page, and each
	 * also reports the session.
	 */
	private final String mPageName = "ThreeOneDetailActivity";

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
}
