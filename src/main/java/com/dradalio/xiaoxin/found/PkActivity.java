/*
 * Shows a pull-to-refresh list of contest entries from the searchNotices endpoint, filtered by the
 * user's schools and region. initView loads the stored uid, token, user record and class list. It
 * reduces the classes to one per school, builds a semicolon-joined school id string and then
 * requests the first page. Three request paths share that filter and differ only in flag and
 * index: the first page sends flag -1 from 0, pull-down refresh sends flag 1 from maxcode, and
 * foot loading sends flag 0 from mincode. All of them fill alMatchs, the adapter's backing list,
 * and once rows exist they keep maxcode and mincode equal to the s_code of its first and last
 * rows.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MatchPkListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Match;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.PkSlideShowView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @文件名: PkActivity.java
 * @类描述:大赛界面
 */
public class PkActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayout headerLayout;
	private CustomListView lv_matches;
	private MatchPkListAdapter matchPkListAdapter;
	/**
	 * Current user's uid from UserPreference, sent as the Uid header and also used as both ids in
	 * the user lookup and as the owner in the class-list lookup.
	 */
	private String mid = "";
	private String token = "";
	/**
	 * alMatchs holds every row the list shows; matchs holds only the latest first-page response.
	 */
	private ArrayList<Match> alMatchs, matchs;
	private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
	/**
	 * School ids of the user's classes, built once in initView and sent as schoolId in every
	 * request.
	 */
	private StringBuffer stringBuffer;
	/**
	 * s_code of the last row in alMatchs, sent as index when loading more; stays 0 until a
	 * non-empty response arrives.
	 */
	private int mincode = 0;
	/**
	 * s_code of the first row in alMatchs, sent as index on pull-down refresh; also 0 until rows
	 * arrive.
	 */
	private int maxcode = 0;
	/**
	 * Footer row inflated in setListener, attached by the add-foot callback and detached whenever
	 * a foot load ends.
	 */
	private View footer;
	private PkSlideShowView slideshowView;
	private User user;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "PkActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_pk);
		// findViewById must run before initView, which dereferences the header, list and slideshow
		// fields it assigns.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		lv_matches = (CustomListView) findViewById(R.id.lv_matches);
		slideshowView = (PkSlideShowView) findViewById(R.id.slideshowView);

	}

	@Override
	protected void initView() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Forces the header's top row to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("大赛列表");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				PkActivity.this.finish();
			}
		});
		// The right button opens the user's own entries, tagged with type pk.
		headerLayout.setRightButtonTextAndListener("我的", null, new HeaderLayout.onRightButtonClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(PkActivity.this, MyMatchPkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "pk");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.rightButtoClickListener();

		user = new User();
		mid = UserPreference.getInstance(this).getUid();
		token = UserPreference.getInstance(this).getToken();
		// Replaces the User created above; user must be non-null once any request is built, since
		// every request body reads its province, city and district ids.
		user = UserInfoManager.getInstance(this).getSingleUser(mid, mid, "1");
		clazzs = ClazzListManager.getInstance(this).getAllClazzList(mid, "1");
		// keep only one class per school
		for (int i = 0; i < clazzs.size() - 1; i++) {
			// j walks down from the end, so a removal never shifts an index still to be checked;
			// later duplicates go and the first class for each school stays. Example: schools
			// A,B,A,C,B become A,B,C,B after i=0 and A,B,C after i=1.
			for (int j = clazzs.size() - 1; j > i; j--) {
				if (clazzs.get(j).schoolId.equals(clazzs.get(i).schoolId)) {
					clazzs.remove(j);
				}
			}
		}
		stringBuffer = new StringBuffer();
		// Each id is followed by a semicolon, so schools A,B,C give "A;B;C;".
		for (int i = 0; i < clazzs.size(); i++) {
			stringBuffer.append(clazzs.get(i).schoolId + ";");
		}

		alMatchs = new ArrayList<Match>();
		matchs = new ArrayList<Match>();
		// The adapter shares alMatchs by reference, so each path below edits that list and then
		// calls notifyDataSetChanged.
		matchPkListAdapter = new MatchPkListAdapter(this, alMatchs);

		lv_matches.setOnFootLoadingListener(new MyFoodListener());
		lv_matches.setAdapter(matchPkListAdapter);
		lv_matches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts one row ahead of the matches, so position-1 indexes alMatchs; a
				// click past the last match, such as on the footer, is ignored.
				if (position - 1 >= alMatchs.size()) {
					return;
				}
				Match match = alMatchs.get(position - 1);
				Intent intent = new Intent(PkActivity.this, PkDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("match", match);
				bundle.putString("type", "pk");
				intent.putExtras(bundle);
				PkActivity.this.startActivity(intent);
			}
		});
		setListener();
		// Runs last because its request body reads stringBuffer and user, both set above.
		getMatchFirstData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Loads the first page with flag -1 and index 0 behind a loading dialog; called only from
	 * initView, while alMatchs is still empty.
	 */
	protected void getMatchFirstData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
			String url = Global.TestApi + "api/v2/notices/types/" + "1" + "/searchNotices";
			// The headers go onto the client returned by AsyncHttpClientTools, whose addHeader
			// applies to every later request it sends; each path re-adds them with the current
			// token and uid.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
			Header[] headers = { new BasicHeader(HTTP.TARGET_HOST, "api.app.example") };
			JSONObject obj = new JSONObject();
			try {
				obj.put("flag", "-1");
				obj.put("index", "0");
				obj.put("schoolId", stringBuffer.toString());
				obj.put("provinceId", user.provinceId);
				obj.put("cityId", user.cityId);
				obj.put("areaId", user.districtId);
				// The body is sent as UTF-8 JSON; building the StringEntity is what can throw
				// UnsupportedEncodingException.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(PkActivity.this, "获取失败!");
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								DialogManager.getInstance().cancelDialog();
								// Replaces the matchs field; a null or empty parse counts as no
								// data and leaves both codes at 0.
								matchs = JsonUtil.getPkData(content);
								if (matchs == null || matchs.size() == 0) {
									matchPkListAdapter.notifyDataSetChanged();
									lv_matches.setSelection(0);
									CommonTools.showToast(PkActivity.this, "暂无数据!");
								} else {

									// Example: rows with s_code 40 first and 26 last give maxcode
									// 40 and mincode 26, so refresh later sends index 40 and
									// load-more sends 26. Each s_code must parse as a decimal int.
									maxcode = Integer.parseInt(matchs.get(0).s_code);
									mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
									alMatchs.addAll(matchs);
									matchPkListAdapter.notifyDataSetChanged();
									lv_matches.setSelection(0);
								}
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				// The loading dialog shown above must be closed on every exit, including a failed
				// body build.
				DialogManager.getInstance().cancelDialog();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 设置pulldownview 刷新的处理
	 */
	private void setListener() {
		// Pull-down refresh sends flag 1 with index maxcode, asking for rows relative to the
		// current first row.
		lv_matches.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(PkActivity.this)) {
					String url = Global.TestApi + "api/v2/notices/types/" + "1" + "/searchNotices";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
					Header[] headers = { new BasicHeader(HTTP.TARGET_HOST, "api.app.example") };
					JSONObject obj = new JSONObject();
					try {
						obj.put("flag", "1");
						obj.put("index", maxcode);
						obj.put("schoolId", stringBuffer.toString());
						obj.put("provinceId", user.provinceId);
						obj.put("cityId", user.cityId);
						obj.put("areaId", user.districtId);
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.post(PkActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
										// Every refresh outcome, failures and exceptions included,
										// ends with onRefreshComplete.
										lv_matches.onRefreshComplete();
										super.onFailure(statusCode, headers, error, content);
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode, Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										lv_matches.onRefreshComplete();
										// Only status 200 is parsed; any other success code shows
										// a toast and leaves the list unchanged.
										if (statusCode == 200) {
											ArrayList<Match> matchs = JsonUtil.getPkData(content);
											if (matchs != null && matchs.size() > 0) {
												// New rows go in at the top and maxcode is taken
												// from the new first row, so the list keeps the
												// server's order. Into an empty list they also set
												// mincode, which load-more pages on from.
												if (alMatchs.isEmpty()) {
													mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
												}
												alMatchs.addAll(0, matchs);
												maxcode = Integer.parseInt(alMatchs.get(0).s_code);
											}
											if (matchPkListAdapter != null) {
												matchPkListAdapter.notifyDataSetChanged();
											}
										} else {
											if (PkActivity.this != null) {
												Toast.makeText(PkActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
						lv_matches.onRefreshComplete();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						lv_matches.onRefreshComplete();
					}
				} else {
					// With no network this branch also ends any foot load and detaches the footer
					// before ending the refresh.
					lv_matches.onFootLoadingComplete();
					lv_matches.removeFooterView(footer);
					if (PkActivity.this != null) {
						Toast.makeText(PkActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
					}
					lv_matches.onRefreshComplete();
				}
			}
		});

		// The footer is inflated once and reused, so the same view is added and removed on each
		// foot load.
		footer = View.inflate(this, R.layout.footer, null);
		lv_matches.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// The footer is attached only when at least 15 rows are shown, so a shorter list
				// does not offer loading more.
				if (alMatchs.size() >= 15) {
					lv_matches.addFooterView(footer);
				}
			}
		});
		// Installs a new MyFoodListener, replacing the one set in initView.
		lv_matches.setOnFootLoadingListener(new MyFoodListener());
	}

	/**
	 * Handles reaching the end of the list: requests rows beyond the last one with flag 0 and
	 * index mincode, appends them, then ends the foot load and detaches the footer.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(PkActivity.this)) {
				String url = Global.TestApi + "api/v2/notices/types/" + "1" + "/searchNotices";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
				Header[] headers = { new BasicHeader(HTTP.TARGET_HOST, "api.app.example") };
				JSONObject obj = new JSONObject();
				try {
					obj.put("flag", "0");
					// mincode is still 0 if no rows have arrived yet.
					obj.put("index", mincode);
					obj.put("schoolId", stringBuffer.toString());
					obj.put("provinceId", user.provinceId);
					obj.put("cityId", user.cityId);
					obj.put("areaId", user.districtId);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.post(PkActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
								@Override
								@Deprecated
								public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
									super.onFailure(statusCode, headers, error, content);
									if (PkActivity.this != null) {
										Toast.makeText(PkActivity.this, "无法获取数据!", Toast.LENGTH_SHORT).show();
									}
									lv_matches.onFootLoadingComplete();
									lv_matches.removeFooterView(footer);
								}

								@Override
								@Deprecated
								public void onSuccess(int statusCode, Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									if (statusCode == 200) {
										ArrayList<Match> matchs = JsonUtil.getPkData(content);
										if (matchs != null && matchs.size() > 0) {
											// mincode moves to the new last row, so the next foot
											// load continues from there; an empty page leaves it
											// unchanged.
											mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
											alMatchs.addAll(matchs);
											if (matchPkListAdapter != null) {
												matchPkListAdapter.notifyDataSetChanged();
											}
										}
									} else {
										if (PkActivity.this != null) {
											Toast.makeText(PkActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
										}
										lv_matches.onFootLoadingComplete();
										lv_matches.removeFooterView(footer);
									}
									// Reached on every success callback, so the footer is detached
									// whether or not rows were added.
									lv_matches.onFootLoadingComplete();
									lv_matches.removeFooterView(footer);
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					lv_matches.onFootLoadingComplete();
					lv_matches.removeFooterView(footer);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					lv_matches.onFootLoadingComplete();
					lv_matches.removeFooterView(footer);
				}
			} else {
				lv_matches.onFootLoadingComplete();
				lv_matches.removeFooterView(footer);
				if (PkActivity.this != null) {
					Toast.makeText(PkActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 相应页面开始
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume are reported here and matched by onPageEnd and onPause below, so
		// each visible period is counted once.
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
