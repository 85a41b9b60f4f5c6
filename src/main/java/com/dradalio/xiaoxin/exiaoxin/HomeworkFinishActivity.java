/*
 * Shows a paged list of homework summaries, all fetched by JSON POSTs to one endpoint. The first
 * load sends type 0 with an empty createTime, pull-to-refresh sends type 1 with nearTime, and
 * footer loading sends type 2 with farTime. Each HTTP callback parses the reply into a list and
 * posts it to mHandler with what set to 1, 2 or 3. The handler sorts the batch newest-first,
 * merges it into workDetails, moves the time cursors and notifies the adapter. Because workDetails
 * and the adapter are created in initView, initView must run before any request is made.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.HomeworkFinishAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.WorkDetail;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

//作业简报
public class HomeworkFinishActivity extends BaseActivity {
	private HeaderLayout headerLayout;
	/**
	 * Page name reported to analytics in onResume and reported as ended in onPause.
	 */
	private final String mPageName = "HomeworkFinishActivity";
	CustomListView listHomework;
	View footer;
	HomeworkFinishAdapter homeworkFinishAdapter;
	Button top;
	
	TextView no_data;
	
	private boolean isShowDelete = false;
	
	/**
	 * Backing list shared by reference with the adapter, kept newest-first; the handler edits it
	 * in place and then calls notifyDataSetChanged.
	 */
	ArrayList<WorkDetail> workDetails;
	
	/**
	 * createTime of the oldest shown item, sent as the cursor for load-more (type 2); null until a
	 * non-empty batch arrives.
	 */
	String farTime;
	/**
	 * createTime of the newest shown item, sent as the cursor for refresh (type 1).
	 */
	String nearTime;
	
	
	/**
	 * Created while the activity is constructed, so messages run on the main thread; what 1 is the
	 * first load, 2 is a refresh and 3 is a load-more.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://加载所有作业
				ArrayList<WorkDetail> data = (ArrayList<WorkDetail>) msg.obj;
				System.out.println("data---------"+data.size());
				if (data!=null && data.size()>0) {
					// Sorting descending puts the newest item at index 0, e.g. createTimes
					// "0001","0003","0002" become "0003","0002","0001", so nearTime is "0003" and
					// farTime is "0001".
					Collections.sort(data, new MyComparator());
					workDetails.addAll(data);
					farTime = workDetails.get(workDetails.size()-1).createTime;
					nearTime = workDetails.get(0).createTime;
				}
				homeworkFinishAdapter.notifyDataSetChanged();
				DialogManager.getInstance().cancelDialog();
				// The empty-state text is only ever made visible here, never hidden again.
				if (workDetails.size()==0) {
					no_data.setVisibility(View.VISIBLE);
				}
				break;
			case 2://刷新
				ArrayList<WorkDetail> data2 = (ArrayList<WorkDetail>) msg.obj;
				System.out.println("data2---------"+data2.size());
				if (data2!=null && data2.size()>0) {
					Collections.sort(data2, new MyComparator());
					nearTime = data2.get(0).createTime;
					// Refresh results are newer items, so they go in front of the existing list,
					// and nearTime moves to the newest of them.
					workDetails.addAll(0,data2);
				} else {
					// An empty refresh shows the empty state when nothing is listed; otherwise it
					// clears the list and reloads the first page through getAllWork, which arrives
					// back as what 1.
					if (workDetails.size()==0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						workDetails.clear();
						getAllWork();
					}
				}
				homeworkFinishAdapter.notifyDataSetChanged();
				listHomework.onRefreshComplete();
				break;
			case 3://加载
				ArrayList<WorkDetail> data3 = (ArrayList<WorkDetail>) msg.obj;
				if (data3!=null && data3.size()>0) {
					Collections.sort(data3, new MyComparator());
					// farTime moves to the oldest item of this batch, which is appended after the
					// existing items.
					farTime = data3.get(data3.size()-1).createTime;
					workDetails.addAll(data3);
				} else {
					CommonTools.showToast(HomeworkFinishActivity.this, "没有数据了！");
				}
				homeworkFinishAdapter.notifyDataSetChanged();
				listHomework.onFootLoadingComplete();
				// The footer is removed after every load; addFoot adds it back only when the list
				// holds at least 10 items.
				listHomework.removeFooterView(footer);
				DialogManager.getInstance().cancelDialog();
				if (workDetails.size()==0) {
					no_data.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	/**
	 * Raw comparator that casts both arguments to WorkDetail, so any other type throws
	 * ClassCastException, and a null createTime on the first argument throws NullPointerException.
	 */
	class MyComparator implements  Comparator {
		@Override
		public int compare(Object o1, Object o2) {//降序
	    	 WorkDetail t1 = (WorkDetail) o1;
	         WorkDetail t2 = (WorkDetail) o2;
	   		 // Compares createTime strings lexicographically and negates the result: "0002"
	   		 // against "0001" gives 1, negated to -1, so "0002" sorts first.
	   		 return -(t1.createTime.compareTo(t2.createTime));
		}
	}
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.homework_finish_activity);
		findViewById();
		initView();
		setListener();
		getAllWork();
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
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's set_top view to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("作业简报");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener(){
			@Override
			public void onClick() {
				HomeworkFinishActivity.this.finish();
			}
		});
		headerLayout.leftButtoClickListener();
		
		// Must exist before the adapter is built and before any handler message touches it.
		workDetails = new ArrayList<WorkDetail>();
		// The complete button is shown only when the stored role string equals "教师" and is hidden
		// for every other role.
		if(UserPreference.getInstance(this).getRole().equals("教师")){
			top = (Button) findViewById(R.id.complete);
			top.setVisibility(View.VISIBLE);
		}else{
			 top = (Button) findViewById(R.id.complete);
			 top.setVisibility(View.GONE);
		}
		// The adapter receives the same list reference, so later changes to workDetails show up
		// after a notify.
		homeworkFinishAdapter = new HomeworkFinishAdapter(this, workDetails);
		listHomework.setAdapter(homeworkFinishAdapter);
	}

	//获取所有作业
	public void getAllWork(){
		if (NetworkUtils.isNetworkAvailable(HomeworkFinishActivity.this)) {
			String urlapi = Global.UrlApi+"api/v2/classes/getHomeworkDesc";
			// The loading dialog is closed by handler case 1, by onFailure, by a non-200 status or
			// by a caught exception.
			DialogManager.getInstance().createLoadingDialog(this, "正在加载...").show();
			// Headers are added to the client returned by the AsyncHttpClientTools singleton
			// rather than to this single request; the refresh and load-more methods add the same
			// three.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source","102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			
			JSONObject obj = new JSONObject();
			try {
				// Type 0 with an empty createTime asks for the first page of at most 10 items.
				obj.put("type", 0);
				obj.put("limit", 10);
				obj.put("createTime", "");
				Header[] headers = {new BasicHeader("host", "api.school-app.example")};
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, urlapi,headers, new StringEntity(obj.toString(),"utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler(){

					@Override
					@Deprecated
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(HomeworkFinishActivity.this, "获取数据失败！");
					}
					@Override
					@Deprecated
					public void onSuccess( int statusCode,Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode==200) {
							// The parsed list is not used here; it is handed to mHandler as what 1
							// for sorting and merging.
							ArrayList<WorkDetail> data = JsonUtil.getAllWorks(content);
							Message msg = mHandler.obtainMessage();
							msg.obj = data;
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							DialogManager.getInstance().cancelDialog();
						}
					}
				});
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else{
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	private void setListener() {
		listHomework.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				// A refresh request is sent only when the list is scrolled to the top; otherwise
				// the refresh state ends at once with no request.
				if (listHomework.getfirstVisibleIndex() == 0) {
					getFreshFinishHomeWork();
				} else {
					listHomework.onRefreshComplete();
				}
			}
		});
		// One footer view is inflated here and reused by every load-more.
		footer = View.inflate(this, R.layout.footer, null);
		listHomework.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			// 回调
			public void addFoot() {
				if (workDetails.size()>=10) {
					listHomework.addFooterView(footer);
				}
			}
		});
		// Reaching the footer triggers getLoadFinishHomeWork, whose result arrives as what 3.
		listHomework.setOnFootLoadingListener(new MyFoodListener());
	}

	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		@Override
		public void onFootLoading() {
			getLoadFinishHomeWork();
		}
	}

	/**
	 * Shows no loading dialog; every path ends the pull-refresh state, either here or in handler
	 * case 2.
	 */
	private void getFreshFinishHomeWork() {
		if (NetworkUtils.isNetworkAvailable(HomeworkFinishActivity.this)) {
			String urlapi = Global.UrlApi+"api/v2/classes/getHomeworkDesc";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source","102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", 1);
				obj.put("limit", 10);
				// If nearTime is still null, JSONObject.put with a null value removes the key, so
				// the body carries no createTime.
				obj.put("createTime", nearTime);
				
				Header[] headers = {new BasicHeader("host", "api.school-app.example")};
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, urlapi,headers, new StringEntity(obj.toString(),"utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler(){

					@Override
					@Deprecated
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						CommonTools.showToast(HomeworkFinishActivity.this, "获取数据失败！");
						listHomework.onRefreshComplete();
					}
					@Override
					@Deprecated
					public void onSuccess( int statusCode,Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode==200) {
							ArrayList<WorkDetail> data = JsonUtil.getAllWorks(content);
							Message msg = mHandler.obtainMessage();
							msg.obj = data;
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else {
							listHomework.onRefreshComplete();
						}
					}
				});
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
				listHomework.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
				listHomework.onRefreshComplete();
			}
		} else{
			listHomework.onRefreshComplete();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
	/**
	 * Every failure path ends the footer loading state and removes the footer; a 200 reply is
	 * finished in handler case 3.
	 */
	private void getLoadFinishHomeWork() {
		if (NetworkUtils.isNetworkAvailable(HomeworkFinishActivity.this)) {
			String urlapi = Global.UrlApi+"api/v2/classes/getHomeworkDesc";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source","102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", 2);
				obj.put("limit", 10);
				// Type 2 asks for up to 10 items relative to farTime, the oldest createTime
				// currently shown.
				obj.put("createTime", farTime);
				
				Header[] headers = {new BasicHeader("host", "api.school-app.example")};
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, urlapi,headers, new StringEntity(obj.toString(),"utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler(){

					@Override
					@Deprecated
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						CommonTools.showToast(HomeworkFinishActivity.this, "获取数据失败！");
						listHomework.onFootLoadingComplete();
						listHomework.removeFooterView(footer);
					}
					@Override
					@Deprecated
					public void onSuccess( int statusCode,Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode==200) {
							ArrayList<WorkDetail> data = JsonUtil.getAllWorks(content);
							Message msg = mHandler.obtainMessage();
							msg.obj = data;
							msg.what = 3;
							mHandler.sendMessage(msg);
						} else {
							listHomework.onFootLoadingComplete();
							listHomework.removeFooterView(footer);
						}
					}
				});
			} catch (JSONException e) {
				listHomework.onFootLoadingComplete();
				listHomework.removeFooterView(footer);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				listHomework.onFootLoadingComplete();
				listHomework.removeFooterView(footer);
			}
		} else{
			listHomework.onFootLoadingComplete();
			listHomework.removeFooterView(footer);
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
	
	
	
	/**
	 * Page start and resume are reported here, paired with the end and pause calls in onPause.
	 */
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
