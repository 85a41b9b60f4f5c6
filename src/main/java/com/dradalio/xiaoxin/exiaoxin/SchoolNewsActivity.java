/*
 * Shows the campus news list for every school the current user's classes belong to, loaded from
 * one search endpoint and paged in both directions. Setup collects the distinct school ids, then
 * getFirstXxNews posts flag "-1" to fill the list, caches that batch and records the time bounds.
 * Pull-to-refresh posts flag "1" with startTime=NewestTime and puts results on top, while footer
 * loading posts flag "0" with endTime=OldTime and appends. All three share allNewsList, flagList
 * and the two time bounds, which stay empty strings and are sent as they are until a first batch
 * arrives. Resume and pause toggle isForeground and report the page to analytics.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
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
import com.dradalio.xiaoxin.manager.NewsManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校新闻
 */
public class SchoolNewsActivity extends BaseActivity{
	/**
	 * Backing list handed to the adapter itself, so it is changed in place and
	 * notifyDataSetChanged makes the changes visible.
	 */
	private ArrayList<News> allNewsList;
	private CustomListView xyNews_listview;
	private ListSchoolNewsAdapter adapter;
	/**
	 * Raised by one after each non-empty first load or older-page batch.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private TextView no_data;
	private HeaderLayout headerLayout;
	/**
	 * Holds only the most recent parsed batch; each successful response replaces it before it is
	 * merged into allNewsList.
	 */
	private ArrayList<News> flagList;
	private View footer;
	/**
	 * Filled once in initView and sent as the schoolIds JSON array by every request.
	 */
	private String[] schoolIDs;
	/**
	 * Adds up the item counts of the first load and of each refresh batch; older-page batches are
	 * not counted.
	 */
	private int newdata = 0;
	/**
	 * Static, so it is shared by all instances; true only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private String uid = "";
	private final String mPageName = "SchoolNewsActivity";

	// 最新一条消息的时间和最久的一条消息的时间
	private String NewestTime = "";
	/**
	 * After a batch is sorted, OldTime takes the newsTime of its last (oldest) item and NewestTime
	 * that of its first (newest) item.
	 */
	private String OldTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_schoolnews);
		// Read before initView, which needs the uid for the class list lookup and later for the
		// cache insert.
		uid = UserPreference.getInstance(this).getUid();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		xyNews_listview = (CustomListView) findViewById(R.id.lv_schoolnews);
		no_data = (TextView) findViewById(R.id.no_data);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		// Must run before initView, which uses the header's set_top view and title.
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels; // 获取屏幕分辨率宽度
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("学校通知");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener(){
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

		allNewsList = new ArrayList<News>();
		flagList = new ArrayList<News>();
		adapter = new ListSchoolNewsAdapter(this, allNewsList, 0);
		xyNews_listview.setAdapter(adapter);
		// 定义脚布局
		setListener();
		xyNews_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one, so tapping position 3 opens allNewsList.get(2).
				News newsBean = allNewsList.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putString("newsCode", newsBean.newsCode);
				bundle.putString("url", newsBean.url);
				// The picture address sent on is the base URL joined with the item's picUrl2.
				bundle.putString("picurl", Global.baseURL + newsBean.picUrl2);
				bundle.putString("title", newsBean.newsTitle);
				openActivity(DetailNewsActivity.class, bundle);
			}
		});
		// Removes classes whose schoolId repeats an earlier one. The inner loop walks down from
		// the end, so a removal never shifts an index still to be checked. Example: schools
		// A,B,A,C; at i=0, j=3 (C) stays, j=2 (A) is removed, j=1 (B) stays, giving A,B,C.
		ArrayList<Clazz> all_clazzList = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
		for (int i = 0; i < all_clazzList.size() - 1; i++) {
			for (int j = all_clazzList.size() - 1; j > i; j--) {
				if (all_clazzList.get(j).schoolId.equals(all_clazzList.get(i).schoolId)) {
					all_clazzList.remove(j);
				}
			}
		}
		// One id per distinct school, in first-seen order; no classes gives an empty array.
		schoolIDs = new String[all_clazzList.size()];
		for (int i = 0; i < all_clazzList.size(); i++) {
			schoolIDs[i] = all_clazzList.get(i).schoolId;
		}
		// Runs last because the request body is built from schoolIDs.
		getFirstXxNews();
	}

	public void back(View view) {
		finish();
	}

	private void setListener() {
		// Inflated once; the list adds it on demand, and each older-page load removes it when
		// done.
		footer = View.inflate(this, R.layout.footer, null);
		xyNews_listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				getLastXxNews();
			}
		});
		xyNews_listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				getBeforeXxNews();
			}
		});
		xyNews_listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				xyNews_listview.addFooterView(footer);
			}
		});
	}

	/**
	 * Loads items older than OldTime and appends them. Success, HTTP failure, encoding or JSON
	 * errors and a missing network each end the footer loading and remove the footer.
	 */
	private void getLastXxNews() {
		if (NetworkUtils.isNetworkAvailable(this)) {
		try {
			//根据学校Id和学校新闻类型获取更早的数据
			String url = Global.UrlApi +"api/v2/schools/searchnews";
			// Token and uid are set on the shared client before each request, so later requests
			// through that client carry them as well.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());
			//拼接jsonArray
			JSONArray schoolidArr = new JSONArray();
			for (String id : schoolIDs) {
				schoolidArr.put(id);
			}
			JSONObject obj = new JSONObject();
			obj.put("newsType", "校园资讯");
			obj.put("schoolIds", schoolidArr);
			obj.put("flag","0");
			obj.put("endTime",this.OldTime);

			// Host header passed with this single post only.
			Header[] headers = {
					new BasicHeader("host", "api.campusnews.example")
			};
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url,headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Deprecated
				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					super.onFailure(statusCode, error, content);
					xyNews_listview.onFootLoadingComplete();
					xyNews_listview.removeFooterView(footer);
				}

				@Deprecated
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// The parser may return null or an empty list; either leaves the list and
					// OldTime unchanged.
					flagList = JsonUtil.getNewsJson(content);
					if (flagList != null && flagList.size() != 0) {
						pageNo += 1;
						sortNewsByTime(flagList);
						allNewsList.addAll(flagList);
						// After the newest-first sort, the last item is the oldest, which becomes
						// the next endTime.
						OldTime = flagList.get(flagList.size() - 1).newsTime;
					}
					adapter.notifyDataSetChanged();
					xyNews_listview.onFootLoadingComplete();
					xyNews_listview.removeFooterView(footer);
					// The empty-state text shows only if nothing at all has been loaded.
					if(allNewsList.size() == 0){
						no_data.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			xyNews_listview.onFootLoadingComplete();
			xyNews_listview.removeFooterView(footer);
			e.printStackTrace();
		} catch (JSONException e) {
			xyNews_listview.onFootLoadingComplete();
			xyNews_listview.removeFooterView(footer);
			e.printStackTrace();
		}catch(Exception e){

		}
		} else {
			xyNews_listview.onFootLoadingComplete();
			xyNews_listview.removeFooterView(footer);
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * Fetches items newer than NewestTime and puts them above the current ones; the refresh
	 * indicator ends on every outcome.
	 */
	private void getBeforeXxNews() {
		if (NetworkUtils.isNetworkAvailable(this)) {
		try {
			//根据学校Id和学校新闻类型获取更新的数据
			String url = Global.UrlApi +"api/v2/schools/searchnews";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());
			JSONArray schoolidArr = new JSONArray();
			for (String id : schoolIDs) {
				schoolidArr.put(id);
			}
			JSONObject obj = new JSONObject();
			obj.put("newsType", "校园资讯");
			obj.put("schoolIds", schoolidArr);
			obj.put("flag","1");
			obj.put("startTime",this.NewestTime);

			Header[] headers = {
					new BasicHeader("host", "api.campusnews.example")
			};

			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url,headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@Deprecated
				@Override
				public void onFailure(int statusCode, Throwable error,String content) {
					super.onFailure(statusCode, error, content);
					xyNews_listview.onRefreshComplete();
				}

				@Deprecated
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					flagList = JsonUtil.getNewsJson(content);
					if (flagList != null && flagList.size() != 0) {
						newdata += flagList.size();
						sortNewsByTime(flagList);
						// Inserting at index 0 keeps the sorted batch ahead of existing items,
						// e.g. existing [t5,t4] plus batch [t8,t7] gives [t8,t7,t5,t4].
						allNewsList.addAll(0, flagList);
						adapter.notifyDataSetChanged();
						// The first item of the sorted batch is the newest, which becomes the next
						// startTime.
						NewestTime = flagList.get(0).newsTime;
					}
					xyNews_listview.onRefreshComplete();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			xyNews_listview.onRefreshComplete();
		} catch (JSONException e) {
			e.printStackTrace();
			xyNews_listview.onRefreshComplete();
		}
		} else {
			xyNews_listview.onRefreshComplete();
			CommonTools.showToast(this, R.string.useless_network);
		}
	}

	/**
	 * Initial load with no time bound. It shows a loading dialog that success, HTTP failure,
	 * encoding or JSON errors and a missing network each cancel.
	 */
	protected void getFirstXxNews() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
			try {
				String url = Global.UrlApi +"api/v2/schools/searchnews";
				JSONObject obj = new JSONObject();
				JSONArray schoolidArr = new JSONArray();
				for (String id : schoolIDs) {
					schoolidArr.put(id);
				}
				obj.put("newsType", "校园资讯");
				obj.put("schoolIds", schoolidArr);
				obj.put("flag","-1");

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());

				Header[] headers = {
						new BasicHeader("host", "api.campusnews.example")
				};

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@Deprecated
					@Override
					public void onFailure(int statusCode, Throwable error,String content) {
						super.onFailure(statusCode, error, content);
						DialogManager.getInstance().cancelDialog();
					}

					@Deprecated
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						flagList = JsonUtil.getNewsJson(content);
						// A null parse result counts as a failed request and shows a toast plus
						// the empty-state text; an empty list shows only the empty-state text.
						if (flagList != null) {
							if (flagList.size() != 0) {
								pageNo += 1;
								sortNewsByTime(flagList);
								newdata += flagList.size();
								allNewsList.addAll(flagList);
								adapter.notifyDataSetChanged();
								// Only this first batch is written to the local store, keyed by
								// uid and the "3" tag.
								NewsManager.getInstance(SchoolNewsActivity.this).insertAllXXNews(flagList, uid, "3");
								OldTime = flagList.get(flagList.size() - 1).newsTime;
								// Sets both bounds from one batch so that later refresh and paging
								// requests have a starting point.
								NewestTime = flagList.get(0).newsTime;
							} else {
								no_data.setVisibility(View.VISIBLE);
							}
						} else {
							CommonTools.showToast(SchoolNewsActivity.this,R.string.request_failed);
							no_data.setVisibility(View.VISIBLE);
						}
						xyNews_listview.onRefreshComplete();
						DialogManager.getInstance().cancelDialog();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				xyNews_listview.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				xyNews_listview.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
			}catch(Exception e){

			}
		} else {
			CommonTools.showToast(this, R.string.useless_network);
			xyNews_listview.onRefreshComplete();
			DialogManager.getInstance().cancelDialog();
		}
	}

	// 将新闻按时间从新到旧排序
	public void sortNewsByTime(ArrayList<News> newsList) {
		// Sorts newest first by comparing newsTime as strings, which matches time order only when
		// every timestamp uses the same zero-padded format; a null newsTime throws.
		Collections.sort(newsList, new Comparator<News>() {
			@Override
			public int compare(News o1, News o2) {
				return o2.newsTime.compareTo(o1.newsTime);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends this action with an empty msg extra each time the screen is destroyed.
		Intent intent = new Intent("com.csbjstx.service.schoolcancel");
		intent.putExtra("msg", "");
		sendBroadcast(intent);
	}

	//友盟统计代码
	@Override
	public void onResume() {
		super.onResume();
		// Marks the screen as visible for any code that checks the static flag.
		isForeground = true;
		// The page start here is paired with the page end in onPause for the analytics session.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
