/*
 * Lists system notices for the schools of the user's classes, with pull-to-refresh and loading
 * more at the foot. initView reduces the user's classes to one per school id to build schoolIDs,
 * which every request sends. Three methods post the same JSON to searchnews and differ by flag:
 * "-1" is the first load, "0" asks for items before OldTime, and "1" asks for items after
 * NewestTime. Each runs on a worker thread and hands its result to mHandler by what code. The
 * handler appends, prepends or reports failure, and keeps OldTime and NewestTime as the times at
 * the bottom and top of the list.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListSchoolNewsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知
 */
public class SchoolAdsActivity extends BaseActivity  {
	private HeaderLayout headerLayout;
	private CustomListView ads_listview;
	private TextView no_data;
	private ListSchoolNewsAdapter adapter;
	/**
	 * Static, so visible without an instance. It is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private String uid = "";
	private String[] schoolIDs;
	private ArrayList<News> list = new ArrayList<News>();
	private View footer;
	/**
	 * Paging cursors, empty until a load returns at least one item. NewestTime bounds refreshes
	 * and OldTime bounds loading more.
	 */
	private String NewestTime = "";
	private String OldTime = "";
	private final String mPageName = "SchoolAdsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_schoolads);
		findViewById();
		initView();
		getAds();
	}

	/***
	 * 控件初始化
	 */
	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		ads_listview = (CustomListView) findViewById(R.id.lv_schoolads);
		no_data = (TextView) findViewById(R.id.no_data);
	}

	@Override
	protected void initView() {
		adapter = new ListSchoolNewsAdapter(this, list, 1);
		ads_listview.setAdapter(adapter);
		uid = UserPreference.getInstance(this).getUid();
		ArrayList<Clazz> clazzes = ClazzListManager.getInstance(this)
				.getAllClazzList(uid, "1");
		// keep only one class per school
		for (int i = 0; i < clazzes.size() - 1; i++) {
		    // Scans from the end down to i+1, so removing index j never shifts an index still to
		    // be checked, and the first class for each school is kept. For schools [A,B,A,C,B],
		    // i=0 removes index 2, giving [A,B,C,B], and i=1 removes index 3, giving [A,B,C].
		    for(int j = clazzes.size()-1;j > i;j--){
		          if(clazzes.get(j).schoolId.equals(clazzes.get(i).schoolId)){
		              clazzes.remove(j);
		         }
		     }
		  }
		
		// If the user has no classes, schoolIDs is empty and every request sends an empty
		// schoolIds array.
		schoolIDs = new String[clazzes.size()];
		for (int i = 0; i < clazzes.size(); i++) {
			schoolIDs[i] = clazzes.get(i).schoolId;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("系统通知");
		headerLayout
				.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
		ads_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is one ahead of the list index: position 1 maps to
				// list.get(0).
				News news = list.get(position - 1);
				Intent intent = new Intent(SchoolAdsActivity.this,
						DetailNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsCode", news.newsCode);
				bundle.putString("url", news.url);
				bundle.putString("picurl", news.picUrl);
				bundle.putString("title", news.newsTitle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		setListener();
	}

	/**
	 * Only this first load shows the loading dialog. The offline branch still cancels any dialog
	 * and ends the refresh state so the list does not stay busy.
	 */
	public void getAds() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
			new Thread() {
				public void run() {
					try {
						String url = Global.UrlApi
								+ "api/v2/schools/searchnews";
						JSONObject obj = new JSONObject();
						JSONArray schoolidArr = new JSONArray();
						for (String id : schoolIDs) {
							schoolidArr.put(id);
						}
						obj.put("newsType", "系统通知");
						obj.put("schoolIds", schoolidArr);
						obj.put("flag", "-1");
						String content = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(SchoolAdsActivity.this).getUid(),
								UserPreference.getInstance(SchoolAdsActivity.this).getToken());
						// A reply made only of digits is taken as failure and reported as what 2.
						// Any other reply is parsed into News items.
						if (TextUtils.isDigitsOnly(content)) {
							Message msg = mHandler.obtainMessage();
							mHandler.sendEmptyMessage(2);
						} else {
							ArrayList<News> data = JsonUtil
									.getNewsJson(content);
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// Only the first load cancels the dialog when building the JSON fails. The
						// other two loaders just print the error.
						DialogManager.getInstance().cancelDialog();
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(this, R.string.useless_network);
			DialogManager.getInstance().cancelDialog();
			ads_listview.onRefreshComplete();
		}
	}

	private void setListener() {
		// The footer is inflated once and reused: CustomListView asks to add it through addFoot,
		// and it is removed each time a foot load ends, whether by success, failure or no network.
		footer = View.inflate(this, R.layout.footer, null);
		ads_listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				getLoadAds();
			}
		});

		ads_listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				getFreshAds();
			}
		});
		ads_listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				ads_listview.addFooterView(footer);
			}
		});
	}

	/**
	 * Asks for items older than OldTime with flag "0". Results arrive as what 3 and are appended.
	 */
	protected void getLoadAds() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					try {
						String url = Global.UrlApi
								+ "api/v2/schools/searchnews";
						JSONObject obj = new JSONObject();
						JSONArray schoolidArr = new JSONArray();
						for (String id : schoolIDs) {
							schoolidArr.put(id);
						}
						obj.put("newsType", "系统通知");
						obj.put("schoolIds", schoolidArr);
						obj.put("flag", "0");
						obj.put("endTime", OldTime);
						String content = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(SchoolAdsActivity.this).getUid(),
								UserPreference.getInstance(SchoolAdsActivity.this).getToken());
						if (TextUtils.isDigitsOnly(content)) {
							Message msg = mHandler.obtainMessage();
							mHandler.sendEmptyMessage(2);
						} else {
							ArrayList<News> data = JsonUtil
									.getNewsJson(content);
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(this, R.string.useless_network);
			ads_listview.onFootLoadingComplete();
			ads_listview.removeFooterView(footer);
		}
	}

	/**
	 * Asks for items newer than NewestTime with flag "1". Results arrive as what 4 and are placed
	 * at the top.
	 */
	protected void getFreshAds() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					try {
						String url = Global.UrlApi
								+ "api/v2/schools/searchnews";
						JSONObject obj = new JSONObject();
						JSONArray schoolidArr = new JSONArray();
						for (String id : schoolIDs) {
							schoolidArr.put(id);
						}
						obj.put("newsType", "系统通知");
						obj.put("schoolIds", schoolidArr);
						obj.put("flag", "1");
						obj.put("startTime", NewestTime);
						String content = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(SchoolAdsActivity.this).getUid(),
								UserPreference.getInstance(SchoolAdsActivity.this).getToken());
						if (TextUtils.isDigitsOnly(content)) {
							Message msg = mHandler.obtainMessage();
							mHandler.sendEmptyMessage(2);
						} else {
							ArrayList<News> data = JsonUtil
									.getNewsJson(content);
							Message msg = mHandler.obtainMessage();
							msg.what = 4;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			CommonTools.showToast(this, R.string.useless_network);
			ads_listview.onRefreshComplete();
		}
	}

	/**
	 * Created on the main thread, so list, adapter and views change only here, never on the worker
	 * threads. A null list means parsing gave nothing usable.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ArrayList<News> data = (ArrayList<News>) msg.obj;
				if (data != null) {
					if (data.size() > 0) {
						list.addAll(data);
						adapter.notifyDataSetChanged();
						// The last item's time becomes OldTime and the first item's time becomes
						// NewestTime, so loading more starts below the bottom row and a refresh
						// asks for items after the top row.
						OldTime = data.get(data.size() - 1).newsTime;
						NewestTime = data.get(0).newsTime;

					} else {
						no_data.setVisibility(View.VISIBLE);
					}
				} else {
					CommonTools.showToast(SchoolAdsActivity.this,
							R.string.request_failed);
					no_data.setVisibility(View.VISIBLE);
				}
				DialogManager.getInstance().cancelDialog();
				break;
			case 2:
				// The failing request is not known here, so the foot loading, the footer, the
				// refresh state and the dialog are all reset together.
				ads_listview.onFootLoadingComplete();
				ads_listview.removeFooterView(footer);
				ads_listview.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(SchoolAdsActivity.this, "请求失败");
				break;
			case 3:
				ArrayList<News> loaddata = (ArrayList<News>) msg.obj;
				if (loaddata != null) {
					if (loaddata.size() > 0) {
						list.addAll(loaddata);
						// Only OldTime moves, because older items go at the bottom. The list's
						// top, and so NewestTime, stays the same.
						OldTime = loaddata.get(loaddata.size() - 1).newsTime;
					}
				}
				adapter.notifyDataSetChanged();
				ads_listview.onFootLoadingComplete();
				ads_listview.removeFooterView(footer);
				if (list.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				}
				DialogManager.getInstance().cancelDialog();
				break;
			case 4:
				ArrayList<News> freshdata = (ArrayList<News>) msg.obj;
				if (freshdata != null) {
					if (freshdata.size() > 0) {
						// The batch is inserted at index 0 in its own order, so its first item
						// becomes the list's first and sets NewestTime.
						list.addAll(0, freshdata);
						NewestTime = freshdata.get(0).newsTime;
					}
				}
				adapter.notifyDataSetChanged();
				ads_listview.onRefreshComplete();
				// Unlike case 3, this also hides no_data once the list has rows, so a refresh
				// after an empty first load can clear the placeholder.
				if (list.size() == 0) {
					no_data.setVisibility(View.VISIBLE);
				} else {
					no_data.setVisibility(View.GONE);
				}
				DialogManager.getInstance().cancelDialog();
				break;
			}
		};
	};
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		isForeground = true;
	}
}
