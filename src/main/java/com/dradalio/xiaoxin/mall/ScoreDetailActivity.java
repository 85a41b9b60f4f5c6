/*
 * Shows the user's score history as a paged list with the total score in a header. onCreate sets
 * up a Handler, finds the views, builds the list and then requests the first page. getScoreDetail
 * fetches one page on a background thread, using start as the offset and limit as the page size,
 * and posts either a numeric status code (what 3) or parsed Score records (what 1) to the Handler
 * on the main thread. The Handler appends the records, advances start, sets nodata when a page is
 * short or a "204" code arrives, and removes the loading footer. The scroll listener adds that
 * footer near the end of the list and asks for the next page when scrolling stops.
 */
package com.dradalio.xiaoxin.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ScoreDetailAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Score;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScoreDetailActivity extends BaseActivity {
	private ArrayList<Score> list = new ArrayList<Score>();
	private TextView score;
	private ListView listview;
	private ScoreDetailAdapter adapter;
	private Button back;
	private RelativeLayout title_layout, no_data;
	private TextView title_string;
	private View header, footer;
	private boolean nodata = false;
	private final String mPageName = "ScoreDetailActivity";
	private boolean isLoading = false;
	/**
	 * Offset of the next page to request; it grows by the number of records each page returns.
	 */
	private int start = 0;
	private int limit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_scoredatail);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ArrayList<Score> scores = (ArrayList<Score>) msg.obj;
					list.addAll(scores);
					// A full page means more may follow; with limit 10, a page of 7 sets nodata,
					// so no footer or further load is triggered.
					if (scores.size() == limit) {
						nodata = false;
					} else {
						nodata = true;
					}

					// An empty list shows the no_data view.
					if (list.size() <= 0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// Advancing by the count actually received keeps the next offset aligned, e.g.
					// pages of 10 then 7 give start 10 then 17.
					start = start + scores.size();
					DialogManager.getInstance().cancelDialog();
					// Removing the footer also clears isLoading, which the scroll listener checks
					// before it requests another page.
					if (listview.getFooterViewsCount() == 1) {
						listview.removeFooterView(footer);
						isLoading = false;
					}
					break;

				case 3:
					String code = (String) msg.obj;
					// A "204" code ends paging as "no more data" without an error toast; any other
					// code counts as a failed request.
					if (!TextUtils.isEmpty(code) && code.equals("204")) {
						if (listview.getFooterViewsCount() == 1) {
							listview.removeFooterView(footer);
							isLoading = false;
							nodata = true;
						}
						if (list.size() <= 0) {
							no_data.setVisibility(View.VISIBLE);
						}
						DialogManager.getInstance().cancelDialog();
					} else {
						if (listview.getFooterViewsCount() == 1) {
							listview.removeFooterView(footer);
							isLoading = false;
						}
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(ScoreDetailActivity.this,
								R.string.fail_to_request);
					}
					break;

				default:
					break;
				}

			}

		};

		findViewById();
		initView();
		getScoreDetail(0);
	}

	@Override
	protected void findViewById() {
		header = getLayoutInflater().inflate(R.layout.layout_score_detail_header, null);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		score = (TextView) header.findViewById(R.id.score);
		listview = (ListView) findViewById(R.id.list);
		back = (Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
	}

	@Override
	protected void initView() {
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScoreDetailActivity.this.finish();
			}
		});
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("积分明细");
		adapter = new ScoreDetailAdapter(ScoreDetailActivity.this, list,
				CommonTools.currentDate());
		// The header shows the score passed in the intent extra "score", or 0 if it is absent.
		score.setText(new StringBuilder().append(getIntent().getIntExtra("score", 0)).toString());
		listview.addHeaderView(header);
		listview.setAdapter(adapter);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when the footer is showing, no request is in flight and more data may
				// exist, so one idle scroll starts at most one request.
				if (!isLoading && listview.getFooterViewsCount() == 1
						&& scrollState == SCROLL_STATE_IDLE && !nodata) {
					isLoading = true;
					getScoreDetail(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastPosition = listview.getLastVisiblePosition();
				// The footer goes in once the last row is visible and the list holds at least 10
				// items, and only if no footer is present and paging has not ended.
				if (lastPosition == totalItemCount - 1
						&& listview.getCount() >= 10
						&& listview.getFooterViewsCount() == 0 && !nodata) {
					listview.addFooterView(footer);
				}
			}

		});
	}

	public void getScoreDetail(final int type) {
		if (NetworkUtils.isNetworkAvailable(ScoreDetailActivity.this)) {
			// Type 0 is the first load and shows a blocking dialog; type 1 is a scroll-triggered
			// load that relies on the footer instead.
			if (type == 0) {
				DialogManager.getInstance()
						.createLoadingDialog(ScoreDetailActivity.this, "正在加载中...")
						.show();
			}
			new Thread() {
				@Override
				public void run() {
					String content = JsonUtil.jsonDataGet(Global.ChengLongApi
							+ "api/v2/account/userScoreDetail/" + start + "/"
							+ limit, UserPreference.getInstance(
							ScoreDetailActivity.this).getUid(), UserPreference
							.getInstance(ScoreDetailActivity.this).getToken());
					// An all-digit response is taken as a status code, and anything else is parsed
					// as score JSON.
					if (TextUtils.isDigitsOnly(content)) {
						Message msg = ScoreDetailActivity.this.mHandler
								.obtainMessage();
						msg.what = 3;
						msg.obj = content;
						ScoreDetailActivity.this.mHandler.sendMessage(msg);
					} else {
						Message msg = ScoreDetailActivity.this.mHandler
								.obtainMessage();
						msg.what = 1;
						msg.obj = JsonUtil.getScore(content);
						ScoreDetailActivity.this.mHandler.sendMessage(msg);
					}

				}
			}.start();
		} else {
			// Without a network, the footer and isLoading are reset, so a later idle scroll can
			// try again.
			if (listview.getFooterViewsCount() == 1) {
				listview.removeFooterView(footer);
				isLoading = false;
			}
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(ScoreDetailActivity.this,
					R.string.useless_network);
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
