/*
 * Shows a list of competitions fetched from a notices search endpoint, with a first-page load,
 * pull-to-refresh for newer entries and footer-triggered loading of further entries. initView
 * reads the user id, token and user region, wires the header buttons and list listeners, and then
 * calls getMatchFirstData. All three requests post the same JSON body to the same URL and differ
 * only in flag and index. Each response is parsed with JsonUtil.getPkData into alMatchs, the list
 * the adapter displays. maxcode and mincode hold the s_code of the first and last entries and act
 * as the cursors for refresh and load-more. Tapping a row opens MatchDetailActivity with that
 * Match, and the right header button opens MyMatchPkActivity.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:大赛列表界面
 */
public class MatchActivity extends BaseActivity implements View.OnClickListener {

	private HeaderLayout headerLayout;

	private CustomListView lv_matches; // 可刷新listview
	private View footer; // 动态添加或移除listview的底部

	private MatchPkListAdapter matchPkListAdapter; // 大赛列表适配器
	private RelativeLayout no_data;

	/**
	 * Backing list given to the adapter at construction, so changes here show after
	 * notifyDataSetChanged; refresh inserts at the front and load-more appends at the end.
	 */
	private ArrayList<Match> alMatchs; // 提供适配器数据
	/**
	 * Holds the parsed first-page response; the refresh and load-more handlers declare their own
	 * local lists with the same name instead.
	 */
	private ArrayList<Match> matchs; // 接受接口数据
	/**
	 * User id from UserPreference, sent as the Uid header and used as the key for the user and
	 * class lookups.
	 */
	private String mid = "";
	private String token = "";

	/**
	 * Class list of the current user, reduced in initView to one entry per schoolId.
	 */
	private ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
	private StringBuffer stringBuffer;
	private User user;
	/**
	 * s_code of the last entry in alMatchs, sent as index by load-more; stays 0 until some page
	 * arrives.
	 */
	private int mincode = 0;
	/**
	 * s_code of the first entry in alMatchs, sent as index by pull-to-refresh.
	 */
	private int maxcode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_match);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		lv_matches = (CustomListView) findViewById(R.id.lv_matches);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		// Sets the header's top bar to the full screen width in pixels, measured from the default
		// display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("大赛列表");

		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

		// The right button opens MyMatchPkActivity with type "sai", the same type value later
		// passed to MatchDetailActivity.
		headerLayout.setRightButtonTextAndListener("我的", null, new HeaderLayout.onRightButtonClickListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(MatchActivity.this, MyMatchPkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type", "sai");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.rightButtoClickListener();

		// This User is replaced by the lookup two lines down; that user's provinceId, cityId and
		// districtId go into every request body, so the lookup has to yield a user before any
		// request is sent.
		user = new User();
		mid = UserPreference.getInstance(this).getUid();
		token = UserPreference.getInstance(this).getToken();
		user = UserInfoManager.getInstance(this).getSingleUser(mid, mid, "1");
		clazzs = ClazzListManager.getInstance(this).getAllClazzList(mid, "1");
		// Keeps the first class for each schoolId: for each i it scans j downward from the end and
		// removes later duplicates, so removals never shift indexes still to be visited. Example:
		// schoolIds A,B,A,C,B become A,B,C.
		for (int i = 0; i < clazzs.size() - 1; i++) {
			for (int j = clazzs.size() - 1; j > i; j--) {
				if (clazzs.get(j).schoolId.equals(clazzs.get(i).schoolId)) {
					clazzs.remove(j);
				}
			}
		}
		// Joins the remaining schoolIds, each followed by a semicolon, for example "A;B;C;".
		stringBuffer = new StringBuffer();
		for (int i = 0; i < clazzs.size(); i++) {
			stringBuffer.append(clazzs.get(i).schoolId + ";");
		}

		alMatchs = new ArrayList<Match>();
		matchs = new ArrayList<Match>();
		matchPkListAdapter = new MatchPkListAdapter(this, alMatchs);

		lv_matches.setOnFootLoadingListener(new MyFoodListener());
		lv_matches.setAdapter(matchPkListAdapter);
		// 点击列表条目，跳转到详情界面
		lv_matches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions greater than the list size, such as rows after the data, are ignored;
				// otherwise the position is shifted down by one to index alMatchs.
				if (position > alMatchs.size()) {
					return;
				}
				Match match = alMatchs.get(position - 1);
				Intent intent = new Intent(MatchActivity.this, MatchDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("match", match);
				bundle.putString("type", "sai");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// The refresh, footer and load-more listeners are installed before the first request goes
		// out.
		setListener();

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
	 * 获取大赛列表的第一页数据，无数据时显示提示
	 */
	protected void getMatchFirstData() {
		// Without a network only a toast is shown, and no dialog or request is created.
		if (NetworkUtils.isNetworkAvailable(MatchActivity.this)) {

			// The loading dialog is dismissed by cancelDialog in the failure, success and
			// exception paths.
			DialogManager.getInstance().createLoadingDialog(MatchActivity.this, "正在加载...").show();

			final String url = Global.TestApi + "api/v2/notices/types/" + "2" + "/searchNotices";
			// The token and uid headers are set on the shared client, so they also travel with
			// later requests made through it.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
			Header[] headers = new Header[] { new BasicHeader("Host", "api.matchapp.example") };

			JSONObject obj = new JSONObject();
			try {
				// The first-page request sends flag "-1" with index "0" and an empty schoolId,
				// filtered by the user's region.
				obj.put("flag", "-1");
				obj.put("index", "0");
				obj.put("schoolId", "");
				obj.put("provinceId", user.provinceId);
				obj.put("cityId", user.cityId);
				obj.put("areaId", user.districtId);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@SuppressWarnings("deprecation")
									@Override
									public void onFailure(int statusCode, org.apache.http.Header[] headers,
											Throwable error, String content) {
										super.onFailure(statusCode, headers, error, content);
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(MatchActivity.this, "获取失败!");
									}

									@SuppressWarnings("deprecation")
									@Override
									public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
										super.onSuccess(statusCode, headers, content);
										DialogManager.getInstance().cancelDialog();
										// Each s_code must be a decimal integer string, or
										// parseInt throws. Example: if the returned s_codes run 40
										// down to 26, maxcode becomes 40 and mincode becomes 26.
										matchs = JsonUtil.getPkData(content);
										if (matchs != null && matchs.size() != 0) {
											maxcode = Integer.parseInt(matchs.get(0).s_code);
											mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
											alMatchs.addAll(matchs);
											matchPkListAdapter.notifyDataSetChanged();
											lv_matches.setSelection(0);
										} else {
											// An empty or null result shows the no_data view; a
											// later refresh that returns rows hides it again.
											matchPkListAdapter.notifyDataSetChanged();
											lv_matches.setSelection(0);
											no_data.setVisibility(View.VISIBLE);
											CommonTools.showToast(MatchActivity.this, "暂无数据!");
										}
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			}
		} else {
			CommonTools.showToast(MatchActivity.this, "网络连接不可用!");
		}
	}

	/*************************** 下拉刷新功能 ************************************/

	private void setListener() {

		lv_matches.setOnRefreshListner(new CustomListView.OnRefreshListner() { // 下拉刷新功能
			@Override
			public void onRefresh() {
				// Refresh sends flag "1" with maxcode as index and ends the pull state in every
				// path: failure, success, exceptions and no network.
				if (NetworkUtils.isNetworkAvailable(MatchActivity.this)) {
					final String url = Global.TestApi + "api/v2/notices/types/" + "2" + "/searchNotices";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
					Header[] headers = new Header[] { new BasicHeader("Host", "api.matchapp.example") };

					JSONObject obj = new JSONObject();
					try {
						obj.put("flag", "1");
						obj.put("index", maxcode);
						obj.put("schoolId", "");
						obj.put("provinceId", user.provinceId);
						obj.put("cityId", user.cityId);
						obj.put("areaId", user.districtId);
						AsyncHttpClientTools.getInstance()
								.getAsyncHttpClient()
								.post(MatchActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

											@SuppressWarnings("deprecation")
											@Override
											public void onFailure(int statusCode, Header[] headers, Throwable error,
													String content) {
												lv_matches.onRefreshComplete();
												super.onFailure(statusCode, headers, error, content);
											}

											@SuppressWarnings("deprecation")
											@Override
											public void onSuccess(int statusCode, Header[] headers, String content) {
												super.onSuccess(statusCode, headers, content);
												lv_matches.onRefreshComplete();

												if (statusCode == 200) {
													ArrayList<Match> matchs = JsonUtil.getPkData(content);
													if (matchs != null && matchs.size() > 0) {
														// If the list was empty, for example after an empty
														// first page, mincode is taken from the tail of this
														// result so load-more gets a cursor.
														if (alMatchs.isEmpty()) {
															mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
														}
														// New rows go in front, and maxcode is re-read from
														// the new head. Example: with 40 to 26 shown and a
														// response of 43, 42, 41, maxcode becomes 43 and
														// mincode stays 26.
														alMatchs.addAll(0, matchs);
														maxcode = Integer.parseInt(alMatchs.get(0).s_code);
														no_data.setVisibility(View.GONE);
													}
													if (matchPkListAdapter != null) {
														matchPkListAdapter.notifyDataSetChanged();
													}

												} else {

													if (MatchActivity.this != null) {
														Toast.makeText(MatchActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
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
					// With no network, any foot loading is also ended and the footer removed
					// before the refresh state is closed.
					lv_matches.onFootLoadingComplete();
					lv_matches.removeFooterView(footer); // 移除底部
					if (MatchActivity.this != null) {
						Toast.makeText(MatchActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
					}
					lv_matches.onRefreshComplete();
				}
			}
		});

		/*************************** 上拉加载更多功能 ************************************/

		footer = View.inflate(this, R.layout.footer, null); // 初始化底部

		// The footer is added only once at least 15 matches are listed.
		lv_matches.setOnAddFootListener(new CustomListView.OnAddFootListener() { // 数据足够时添加listview的底部

			@Override
			public void addFoot() {
				// 显示底部
				if (alMatchs.size() >= 15) {
					lv_matches.addFooterView(footer);
				}
			}
		});

		lv_matches.setOnFootLoadingListener(new MyFoodListener());
	}

	/**
	 * 加载更多监听类
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		@Override
		public void onFootLoading() { // 加载更多
			if (NetworkUtils.isNetworkAvailable(MatchActivity.this)) {
				final String url = Global.TestApi + "api/v2/notices/types/" + "2" + "/searchNotices";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", token);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", mid);
				Header[] headers = new Header[] { new BasicHeader("Host", "api.matchapp.example") };

				JSONObject obj = new JSONObject();
				try {
					obj.put("flag", "0");
					obj.put("index", mincode);
					obj.put("schoolId", "");
					obj.put("provinceId", user.provinceId);
					obj.put("cityId", user.cityId);
					obj.put("areaId", user.districtId);
					AsyncHttpClientTools.getInstance()
							.getAsyncHttpClient()
							.post(MatchActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

										@SuppressWarnings("deprecation")
										@Override
										public void onFailure(int statusCode, Header[] headers, Throwable error,
												String content) {

											super.onFailure(statusCode, headers, error, content);

											if (MatchActivity.this != null) {
												Toast.makeText(MatchActivity.this, "无法获取数据!", Toast.LENGTH_SHORT).show();
											}
											lv_matches.onFootLoadingComplete();
											lv_matches.removeFooterView(footer); // 移除底部
										}

										@SuppressWarnings("deprecation")
										@Override
										public void onSuccess(int statusCode, Header[] headers, String content) {
											super.onSuccess(statusCode, headers, content);

											if (statusCode == 200) {
												ArrayList<Match> matchs = JsonUtil.getPkData(content);
												if (matchs != null && matchs.size() > 0) {
													// New rows go at the end, and mincode moves to their
													// last s_code. Example: with mincode 26 and a
													// response of 25 to 11, mincode becomes 11.
													mincode = Integer.parseInt(matchs.get(matchs.size() - 1).s_code);
													alMatchs.addAll(matchs);
													if (matchPkListAdapter != null) {
														matchPkListAdapter.notifyDataSetChanged();
													}
												}
											} else {
												if (MatchActivity.this != null) {
													Toast.makeText(MatchActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
												}
												lv_matches.onFootLoadingComplete();
												lv_matches.removeFooterView(footer); // 移除底部
											}
											// After any success response the loading state ends
											// and the footer is removed, so it comes back only
											// through the addFoot callback.
											lv_matches.onFootLoadingComplete();
											lv_matches.removeFooterView(footer); // 移除底部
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
				if (MatchActivity.this != null) {
					Toast.makeText(MatchActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Page name reported to MobclickAgent; the same string is passed to onPageStart and onPageEnd
	 * so that the two calls pair up.
	 */
	private final String mPageName = "MatchActivity";

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts when the screen resumes and ends in onPause.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
