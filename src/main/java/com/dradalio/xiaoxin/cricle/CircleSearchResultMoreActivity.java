/*
 * Shows circle search results handed over in the launching intent, then fetches further pages from
 * the server as the user scrolls to the bottom. The intent supplies the search text and the first
 * batch. The scroll listener adds a footer when the last row is visible, and when scrolling stops
 * with that footer shown it starts a background request. The handler appends the returned batch
 * and removes the footer. A broadcast carrying a list position marks that entry as created and
 * redraws the list.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSearchResultMoreActivity extends BaseActivity{

	private RelativeLayout title_layout;
	private TextView title_string;
	private Button set_setting_black;
	private ListView listview;
	private View footer;
	private ArrayList<CircleAndTopicModel> group = new ArrayList<CircleAndTopicModel>();
	private CircleNearListviewAdapter adapter = null;
	/**
	 * Set once a batch holds fewer than 10 items, which is read as the last page; it stops the
	 * scroll listener from adding the footer or loading more.
	 */
	private boolean nodata = false;
	/**
	 * True from the start of a request until the handler or the offline branch clears it, so only
	 * one load runs at a time.
	 */
	private boolean isLoading = false;
	private String content="";
	MyBroadcast receiver;
	private final String mPageName = "CircleSearchResultMoreActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_search_result_activity);
		AppManager.getInstance().addActivity(this);
		// Runs on the main thread: what 0 means the request failed, and what 1 carries a HashMap
		// whose "group" key holds the next batch; both paths remove the footer and clear isLoading
		// so another load can start.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					CommonTools.showToast(CircleSearchResultMoreActivity.this, R.string.fail_to_request);
					listview.removeFooterView(footer);
					isLoading = false;
					break;
				case 1:
					HashMap<String, Object> Grouphashmap = (HashMap<String, Object>) msg.obj;
					ArrayList<CircleAndTopicModel> group1 = (ArrayList<CircleAndTopicModel>) Grouphashmap.get("group");
					// For example, a reply of 7 items marks the end, while exactly 10 allows
					// another request.
					if(group1.size()<10){
						nodata = true;
					}
					group.addAll(group1);
					adapter.notifyDataSetChanged();
					listview.removeFooterView(footer);
					isLoading = false;
					break;
				default:
					break;
				}
			}
		};
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		set_setting_black = (Button) findViewById(R.id.set_setting_black);
		listview = (ListView) findViewById(R.id.list);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
	}
	@Override
	protected void initView() {
		
		content=getIntent().getStringExtra("content");
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("搜索结果");
		set_setting_black.setVisibility(View.VISIBLE);
		set_setting_black.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		@SuppressWarnings("unchecked")
		ArrayList<CircleAndTopicModel> group = (ArrayList<CircleAndTopicModel>)getIntent().getSerializableExtra("group");
		this.group.addAll(group);
		
		// A first batch under 10 items means there is nothing more to page through.
		if(this.group!=null&&this.group.size()<10){
			nodata = true;
		}else{
			nodata = false;
		}
		adapter = new CircleNearListviewAdapter(this.group, CircleSearchResultMoreActivity.this,false,true,"com.csbjstx.service.circlesearchcircle");

		// On older Android versions a ListView only accepts footers later if one was added before
		// setAdapter; removing it right away leaves the list footerless until scrolling adds it.
		listview.addFooterView(footer);
		listview.setAdapter(adapter);

		listview.removeFooterView(footer);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (nodata || isLoading) {
					return;
				}
				// A present footer is the signal that onScroll reached the last row.
				if (listview.getFooterViewsCount() == 1) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						isLoading = true;
						loadGroup();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (nodata) {
					return;
				}
				// totalItemCount counts the footer once it is added, so the footer-count check
				// keeps it from being added twice.
				if (view.getLastVisiblePosition() == totalItemCount - 1) {
					if (listview.getFooterViewsCount() == 0) {
						listview.addFooterView(footer);
					}
				}
			}
		});
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.csbjstx.service.circlesearchcircle");
		// Registers only once; onDestroy unregisters and clears the field.
		if (receiver == null) {
			receiver = new MyBroadcast();
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 加载更多
	 */
	protected void loadGroup() {
		// Reads the last item's createTime, so group must not be empty when this runs.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() { 
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("groupName",content);
						json.put("topicName","");
						json.put("flag","0");
						// The createTime of the last loaded item is sent as endTime, the paging
						// cursor for the next batch.
						json.put("endTime", group.get(group.size()-1).createTime);
						String string = JsonUtil.jsonDataPost(json.toString(),Global.UrlApiCircle+"api/v2/groups/search", 
								UserPreference.getInstance(CircleSearchResultMoreActivity.this).getUid(),
								UserPreference.getInstance(CircleSearchResultMoreActivity.this).getToken());
						System.out.println("==========="+22+"========"+string);
						// A reply made only of digits is treated as an error code and reported as
						// a failure.
						if (TextUtils.isDigitsOnly(string)) {
							mHandler.sendEmptyMessage(0);
						} else {
							Message message = mHandler.obtainMessage();
							message.what = 1;
							HashMap<String, Object> map = JsonUtil.getCircleSearchResult(string);
							message.obj = map;
							mHandler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// No thread starts here, so the footer and the flag are reset directly.
			CommonTools.showToast(this, R.string.useless_network);
			listview.removeFooterView(footer);
			isLoading = false;
		}
	}
	
	
	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.csbjstx.service.circlesearchcircle")){
				// The position indexes group; -1 means the extra is absent and nothing changes.
				int postion = intent.getIntExtra("position", -1);
				if(postion!=-1){
					group.get(postion).isCreate=true;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, paired with the calls in onPause.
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
