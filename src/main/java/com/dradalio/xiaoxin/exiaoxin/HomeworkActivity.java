/*
 * Shows a list of homework entries loaded from the server in pages of 10, through three POST
 * requests to the same endpoint that differ by a "type" field: "0" for the first load, "1" for
 * pull-to-refresh and "2" for loading more from the footer. The fields nearCreateTime and
 * farCreateTime hold the hwAddTime of the top and bottom rows. getHomeWork sets both; the refresh
 * request sends the top one and puts the new rows at the front; the load-more request sends the
 * bottom one and adds the new rows at the end. Each request first sets the Source, AccessToken and
 * Uid headers on the shared client from AsyncHttpClientTools. onResume and onPause keep
 * isForeground current and report the page to MobclickAgent.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.HomeworkAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ClazzDyna;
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
 * 家庭作业界面
 *
 */
public class HomeworkActivity extends BaseActivity {

	CustomListView listHomework;
	HomeworkAdapter homeworkAdapter;
	/**
	 * Backing list for the adapter: the first load and load-more append to it, and refresh inserts
	 * at index 0.
	 */
	ArrayList<ClazzDyna> homeworks;
	/**
	 * hwAddTime of the first row, sent as createTime by getFreshHomeWork. It stays null until the
	 * first load returns rows; JSONObject.put with a null value leaves the key out of the body.
	 */
	String nearCreateTime;
	/**
	 * hwAddTime of the last row, sent as createTime by getLoadHomeWork and moved down after each
	 * non-empty load-more.
	 */
	String farCreateTime;
	/**
	 * Footer view shown while more rows load; it is added in addFoot and removed once
	 * getLoadHomeWork finishes on any path.
	 */
	View footer;
	private HeaderLayout headerLayout;
	TextView no_data;

	/**
	 * Static, so other code can check whether this screen is showing without holding an instance;
	 * onResume sets it and onPause clears it.
	 */
	public static boolean isForeground = false;
    private final String mPageName = "HomeworkActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.homework_activity);
		findViewById();
		initView();
		setListener();
		getHomeWork();
		
		
	}
	@Override
	protected void findViewById() {
		listHomework = (CustomListView) findViewById(R.id.listhomework);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		no_data = (TextView) findViewById(R.id.no_data);
		
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the screen width in pixels so the header's top bar can be set to span the full
		// width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("家庭作业");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();

			}
		});
		headerLayout.leftButtoClickListener();
		// The list is created here and passed to the adapter before any request runs, so every
		// callback finds it ready.
		homeworks = new ArrayList<ClazzDyna>();
		homeworkAdapter = new HomeworkAdapter(HomeworkActivity.this, homeworks);
		listHomework.setAdapter(homeworkAdapter);
	}

	public void getHomeWork() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Only the first load shows the loading dialog; refresh and load-more rely on the
			// list's own indicators.
			DialogManager.getInstance()
					.createLoadingDialog(this, "正在加载...").show();
			String url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
			System.out.println("url-------------" + url);
			// These headers are set on the shared client itself, so they also go with any later
			// request made through it.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("AccessToken",
							UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(this).getUid());
			JSONObject obj = new JSONObject();
			try {
				// Type "0" asks for the first page; type and limit are both sent as strings.
				obj.put("type", "0");
				obj.put("limit", "10");
				System.out.println("obj-----------" + obj.toString());
				// This Host header is passed with this post only, next to the client-wide headers
				// set above.
				Header[] headers = { new BasicHeader("host",
						"api.school-app.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient().post(this, url,headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										CommonTools.showToast(
												HomeworkActivity.this,
												"亲，无法获取数据");
										listHomework.onRefreshComplete();
										DialogManager.getInstance()
												.cancelDialog();
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// Only status 200 counts as data; any other status that
										// reaches onSuccess shows the failure toast.
										if (statusCode == 200) {
											ArrayList<ClazzDyna> arrayListTask = JsonUtil
													.parseClazzsList(content);
											if (arrayListTask != null
													&& arrayListTask.size() > 0) {
												// The cursors come from the two ends of the page:
												// with 3 parsed items, nearCreateTime is item 0's
												// hwAddTime and farCreateTime is item 2's.
												nearCreateTime = arrayListTask
														.get(0).hwAddTime;
												farCreateTime = arrayListTask
														.get(arrayListTask
																.size() - 1)
														.hwAddTime;
												homeworks.addAll(arrayListTask);
												homeworkAdapter
														.addList(homeworks);
												homeworkAdapter
														.notifyDataSetChanged();
											} else {
												// An empty or unparsable first page shows the
												// no-data text and leaves both cursors null.
												no_data.setVisibility(View.VISIBLE);
												CommonTools
														.dismissProgressDialog();
												CommonTools
														.showToast(HomeworkActivity.this,
																"暂时还没有家庭作业!");
											}
										} else {
											CommonTools.showToast(
													HomeworkActivity.this,
													"亲，无法获取数据");
										}
										// Both branches end the refresh indicator and close the
										// dialog opened at the start of getHomeWork.
										listHomework.onRefreshComplete();
										DialogManager.getInstance()
												.cancelDialog();
									}
								});
			} catch (JSONException e) {
				listHomework.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listHomework.onRefreshComplete();
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}

		} else {
			// Without a network, no request or dialog is started, so only the refresh indicator is
			// ended.
			listHomework.onRefreshComplete();
			CommonTools.showToast(HomeworkActivity.this, "网络连接不可用!");
		}
		// setListener runs again right after the request is queued, before any response; it
		// inflates a new footer and replaces the footer field.
		setListener();
	}

	private void setListener() {
		listHomework.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {

				// Pull-to-refresh only fetches when the list is scrolled to its first row;
				// otherwise it ends the indicator at once.
				if (listHomework.getfirstVisibleIndex() == 0) {
					getFreshHomeWork();
				} else {
					listHomework.onRefreshComplete();
				}

			}
		});
		 footer = View.inflate(HomeworkActivity.this, R.layout.footer, null);
		listHomework.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			
			@Override
			public void addFoot() {
				// The footer is added only once the list holds at least one full page of 10. With
				// 7 rows nothing is added, so load-more cannot start. Global.homeworkFlag is set
				// to 1 while the footer is attached.
				if (homeworks.size() >= 10) {
					listHomework.addFooterView(footer);
					Global.homeworkFlag = 1;
				}
				
			}
		});
		listHomework.setOnFootLoadingListener(new MyFoodListener());
	}
	
	/**
	 * Bridges the list's footer-loading event to getLoadHomeWork.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener{

		@Override
		public void onFootLoading() {
			getLoadHomeWork();

		}
		
	}

	/**
	 * Asks for entries relative to the top cursor with type "1". No loading dialog is shown, so
	 * only the refresh indicator is reset on each path.
	 */
	public void getFreshHomeWork() {
		if (NetworkUtils.isNetworkAvailable(HomeworkActivity.this)) {
			String url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("AccessToken",
							UserPreference.getInstance(HomeworkActivity.this)
									.getToken());
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("Uid",
							UserPreference.getInstance(HomeworkActivity.this)
									.getUid());
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "1");
				obj.put("limit", "10");
				obj.put("createTime", nearCreateTime);
				Header[] headers = { new BasicHeader("host",
						"api.school-app.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient().post(this, url,headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										CommonTools.showToast(
												HomeworkActivity.this,
												"亲，无法获取数据");
										listHomework.onRefreshComplete();
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										if (statusCode == 200) {
											ArrayList<ClazzDyna> arrayListTask = JsonUtil
													.parseClazzsList(content);
											if (arrayListTask != null
													&& arrayListTask.size() > 0) {
												// The response is parsed a second time; those items
												// are inserted at index 0, so the top cursor becomes
												// the first new item's hwAddTime.
												ArrayList<ClazzDyna> virtualData = JsonUtil
														.parseClazzsList(content);
												if (virtualData.size() > 0) {
													homeworks.addAll(0,
															virtualData);
													nearCreateTime = virtualData
															.get(0)
															.hwAddTime;
													no_data.setVisibility(View.GONE);
													homeworkAdapter
															.notifyDataSetChanged();
												}
												// no_data is shown here when the list is still empty,
												// and hidden above once new items arrive.
												if(homeworks.size() == 0){
													no_data.setVisibility(View.VISIBLE);
												}
											} else {
												// An empty refresh keeps the current rows and
												// cursors and only shows a toast.
												CommonTools
														.dismissProgressDialog();
												CommonTools
														.showToast(HomeworkActivity.this,
																"没有新的家庭作业!");
											}
										} else {
											CommonTools.showToast(
													HomeworkActivity.this,
													"亲，无法获取数据");
										}
										listHomework.onRefreshComplete();
									}
								});
			} catch (JSONException e) {
				listHomework.onRefreshComplete();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listHomework.onRefreshComplete();
				e.printStackTrace();
			}

		} else {
			listHomework.onRefreshComplete();
			CommonTools.showToast(HomeworkActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * Asks for entries relative to the bottom cursor with type "2" and appends them. Every outcome
	 * ends footer loading and removes the footer.
	 */
	public void getLoadHomeWork() {
		if (NetworkUtils.isNetworkAvailable(HomeworkActivity.this)) {
			String url = Global.UrlApi + "api/v2/classes/searchhomeworks2";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("AccessToken",
							UserPreference.getInstance(HomeworkActivity.this)
									.getToken());
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.addHeader("Uid",
							UserPreference.getInstance(HomeworkActivity.this)
									.getUid());
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "2");
				obj.put("limit", "10");
				obj.put("createTime", farCreateTime);
				Header[] headers = { new BasicHeader("host",
						"api.school-app.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient().post(this, url,headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										// Logs the status code of the failed load-more.
										System.out.println("statusCode--------------"+statusCode);
										CommonTools.showToast(
												HomeworkActivity.this,
												"亲，无法获取数据");
										// The failure path ends footer loading and removes the
										// footer so the list returns to its idle state.
										listHomework.onFootLoadingComplete();
										listHomework.removeFooterView(footer);
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										System.out.println("statusCode--------------"+statusCode);
										if (statusCode == 200) {
											ArrayList<ClazzDyna> arrayListTask = JsonUtil
													.parseClazzsList(content);
											if (arrayListTask != null
													&& arrayListTask.size() > 0) {
												ArrayList<ClazzDyna> virtualData = JsonUtil
														.parseClazzsList(content);
												if (virtualData.size() > 0) {
													// The new items go at the end, so the bottom cursor
													// moves to the last new one. For example, 10 rows
													// plus 4 returned gives 14 rows, and farCreateTime
													// becomes the 4th new item's hwAddTime.
													homeworks.addAll(virtualData);
													farCreateTime = virtualData
															.get(virtualData
																	.size() - 1)
															.hwAddTime;
													homeworkAdapter
															.notifyDataSetChanged();
												}
											} else {
												// An empty page means nothing more to load; the rows
												// and farCreateTime stay as they were.
												CommonTools
														.dismissProgressDialog();
												CommonTools
														.showToast(HomeworkActivity.this,
																"没有数据了!");
											}
											// After a load-more, the no-data text is shown only if
											// the list is still completely empty.
											if(homeworks.size() == 0){
												no_data.setVisibility(View.VISIBLE);
											}
										} else {
											CommonTools.showToast(
													HomeworkActivity.this,
													"亲，无法获取数据");
											
										}
										// Ends footer loading, takes the footer off and resets
										// Global.homeworkFlag; addFoot can attach the footer again
										// later while the list holds 10 or more rows.
										listHomework.onFootLoadingComplete();
										listHomework.removeFooterView(footer);
										Global.homeworkFlag = 0;
									}
								});
			} catch (JSONException e) {
				// The request was never sent, so the footer state is reset here just as after a
				// response.
				listHomework.onFootLoadingComplete();
				listHomework.removeFooterView(footer);
				Global.homeworkFlag = 0;
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				listHomework.onFootLoadingComplete();
				listHomework.removeFooterView(footer);
				Global.homeworkFlag = 0;
				e.printStackTrace();
			}

		} else {
			// Without a network, the footer is removed and the flag reset straight away, so the
			// list does not stay in a loading state.
			listHomework.onFootLoadingComplete();
			listHomework.removeFooterView(footer);
			CommonTools.showToast(HomeworkActivity.this, "网络连接不可用!");
			Global.homeworkFlag = 0;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
        isForeground = true;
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
