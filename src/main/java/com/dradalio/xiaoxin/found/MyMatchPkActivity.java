/*
 * Shows the signed-in user's own 赛事 or PK notices in a pull-to-refresh list, picked by the "type"
 * extra. initView maps type to typeId, reads uid and token from UserPreference, wires the adapter
 * and the listeners, then getMyFirstData posts for the first page to the myNotices endpoint. All
 * three requests send the same JSON body shape (flag, index, userId, type) and differ only in flag
 * and index. The first page sends flag -1 with index 0, pull-to-refresh sends flag 1 with maxcode
 * and prepends what comes back, and foot loading sends flag 0 with mincode and appends it. maxcode
 * and mincode hold the noticesCode of the list's head and tail, so each later request starts from
 * the matching edge.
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
import com.dradalio.xiaoxin.adapter.MyMatchPkListAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.MyMatch;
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
 * 我的赛事
 *
 */
public class MyMatchPkActivity extends BaseActivity implements View.OnClickListener{

	private HeaderLayout headerLayout;
	private String mPageName="MyMatchPkActivity";
	private CustomListView lv_match;
	/**
	 * Backs the adapter and is changed in place by all three loaders, so the adapter only shows
	 * new rows after notifyDataSetChanged.
	 */
	private ArrayList<MyMatch> alMatchs;
	private MyMatchPkListAdapter matchPkListAdapter;
	/**
	 * mincode and maxcode are the parsed noticesCode of the last and first list items; both stay 0
	 * until a load returns data, so a refresh or foot load before then sends index 0.
	 */
	private int mincode=0;
	private int maxcode=0;
	/**
	 * mid and token are filled in initView from UserPreference; mid goes out both as the Uid
	 * header and as the userId body field.
	 */
	private String mid="";
	private String token="";
	/**
	 * 区分赛事和PK
	 */
	private String type;
	/**
	 * 设置typeId获取不同的接口数据(赛事:10000068  PK:10000067)
	 */
	private String typeId="10000068";
	/**
	 * 没有数据
	 */
	private RelativeLayout no_data;
	/**
	 * 底部显示布局
	 */
	private View footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册当前的Activity
		AppManager.getInstance().addActivity(this);  
		setContentView(R.layout.activity_mymatch);
		// Must run before initView, which dereferences headerLayout, lv_match and no_data.
		findViewById();
		initView();

	}
	@Override
	protected void findViewById() {
		headerLayout=(HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		lv_match=(CustomListView) findViewById(R.id.lv_matches);
	}

	@Override
	protected void initView() {
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics(); 
		// The screen width in pixels is used so the header's top bar spans the full display width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int widthP=dm.widthPixels;
		LinearLayout.LayoutParams params;
		params=new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.set_top.setLayoutParams(params);
		headerLayout.setTilte("我的赛事");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		//设置获取的数据的typeId(赛事默认值为10000068)
		type=getIntent().getExtras().getString("type");
		//判断类型是赛事还是PK
		if(type!=null&&"sai".equals(type)){
			typeId="10000068";
		}else if(type!=null&&"pk".equals(type)){
			typeId="10000067";
		}
		alMatchs=new ArrayList<MyMatch>();
		mid=UserPreference.getInstance(this).getUid();
		token=UserPreference.getInstance(this).getToken();
		matchPkListAdapter=new MyMatchPkListAdapter(this, alMatchs);
		lv_match.setOnFootLoadingListener(new MyFoodListener());
		lv_match.setAdapter(matchPkListAdapter);
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are mapped one place down onto alMatchs, e.g. position 3 opens
				// alMatchs.get(2); positions past the list size, such as the footer row, return
				// early.
				if(position>alMatchs.size()){
					return;
				}
				MyMatch myMatch=alMatchs.get(position-1);
				Intent intent=new Intent(MyMatchPkActivity.this,MyMatchDetailActivity.class);				
				Bundle bundle=new Bundle();			
				bundle.putSerializable("match", myMatch);
				bundle.putString("type", type);
				intent.putExtras(bundle);		
				startActivity(intent);
			}
		});
		// setListener inflates the footer and installs the refresh and footer listeners, so it
		// runs before the first page is requested.
		setListener();
		//默认加载第一页数据
		getMyFirstData();
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * 
	 * 默认加载当前类型的第一页数据
	 */
	protected void getMyFirstData() {
		if(NetworkUtils.isNetworkAvailable(MyMatchPkActivity.this)){
			// The loading dialog shown here is closed by cancelDialog in both the failure and
			// success callbacks.
			DialogManager.getInstance().createLoadingDialog(MyMatchPkActivity.this, "正在加载中...").show();
			String url=Global.TestApi+"api/v2/notices/myNotices";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",token);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",mid);
			// The Host header goes with this post only, unlike AccessToken and Uid, which are
			// added to the client.
			Header[] headers={new BasicHeader("Host","api.service.example")};
			JSONObject obj=new JSONObject();
			try {
				// flag -1 with index "0" asks for the first page; here index is a string, while
				// the refresh and foot requests send an int.
				obj.put("flag", "-1");
				obj.put("index", "0");
				obj.put("userId", mid);
				/**
				 * 需要获取的元素的类型，数字代表id号
				*/
				obj.put("type", typeId);//10000067:PK 10000068:赛事
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(MyMatchPkActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler(){
					@Deprecated
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(MyMatchPkActivity.this, "获取失败!");	
					}

					@Deprecated
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						DialogManager.getInstance().cancelDialog();
						ArrayList<MyMatch> matchs=JsonUtil.getMyData(content);
						if(matchs!=null&&matchs.size()!=0){
							// Example: codes "120" down to "106" give maxcode 120 and mincode 106;
							// Integer.parseInt throws if a noticesCode is not numeric.
							maxcode=Integer.parseInt(matchs.get(0).noticesCode);
							mincode=Integer.parseInt(matchs.get(matchs.size()-1).noticesCode);
							alMatchs.addAll(matchs);
							matchPkListAdapter.notifyDataSetChanged();
							lv_match.setSelection(0);
						}else{
							// A null or empty result leaves alMatchs untouched and shows the
							// no_data layout plus a toast.
							matchPkListAdapter.notifyDataSetChanged();
							lv_match.setSelection(0);
							no_data.setVisibility(View.VISIBLE);
							CommonTools.showToast(MyMatchPkActivity.this, "暂无数据!");								
						}

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}else{
			CommonTools.showToast(MyMatchPkActivity.this, "网络连接不可用!");		
		}

	}
	/**
	 * 
	 * 监听滚轴,当滚动到listview的最后一个条目时显示footer
	 */
	private void setListener() {

		// Pull-to-refresh asks with maxcode and puts the returned items in front of the list.
		lv_match.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				if(NetworkUtils.isNetworkAvailable(MyMatchPkActivity.this)){
					String url=Global.TestApi+"api/v2/notices/myNotices";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",token);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",mid);
					Header[] headers={new BasicHeader("Host","api.service.example")};
					JSONObject obj=new JSONObject();
					try {
						obj.put("flag", "1");					
						obj.put("index", maxcode);
						obj.put("userId", mid);
						/**
						 * 需要获取的元素的类型，数字代表id号
						 * 
						 */
						obj.put("type", typeId);//10000067:PK 10000068:赛事
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(MyMatchPkActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler(){
							@Deprecated
							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable error, String content) {
								// A failed refresh only ends the refresh state; no toast is shown.
								lv_match.onRefreshComplete();
								super.onFailure(statusCode, headers, error, content);
							}

							@Deprecated
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String content) {
								super.onSuccess(statusCode, headers, content);
								//刷新完成
								lv_match.onRefreshComplete();
								// Any other success status ends the refresh with a toast and
								// leaves the list as it was.
								if (statusCode==200) {

									ArrayList<MyMatch> matchs=JsonUtil.getMyData(content);
									if(matchs!=null&&matchs.size()>0){

										no_data.setVisibility(View.GONE);
										// Refreshed items go in front of the existing ones, so the
										// new head sets maxcode while mincode keeps the old
										// bottom, or takes the new one when the list was empty.
										if(alMatchs.isEmpty()){
											mincode=Integer.parseInt(matchs.get(matchs.size()-1).noticesCode);
										}
										alMatchs.addAll(0,matchs); 								
										maxcode=Integer.parseInt(alMatchs.get(0).noticesCode);	

									}
									// Runs even when the refresh returned nothing, so the list
									// redraws either way.
									if (matchPkListAdapter!=null) {
										matchPkListAdapter.notifyDataSetChanged();
									}

								}else{
									if(MyMatchPkActivity.this != null){
										Toast.makeText(MyMatchPkActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
									}
								}

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();						
						lv_match.onRefreshComplete();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();						
						lv_match.onRefreshComplete();
					}

				}else{
					// With no network a refresh also ends foot loading and drops the footer before
					// ending the refresh state.
					lv_match.onFootLoadingComplete();
					lv_match.removeFooterView(footer);
					if(MyMatchPkActivity.this != null){
						Toast.makeText(MyMatchPkActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
					}
					lv_match.onRefreshComplete();
				}
			}
		});
		// One footer view is inflated here and reused; addFoot adds it only when the list holds at
		// least 15 items, so with 14 items no footer appears.
		footer=View.inflate(MyMatchPkActivity.this, R.layout.footer, null);
		lv_match.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				if(alMatchs.size()>=15){
					lv_match.addFooterView(footer);
				}
			}
		});

		lv_match.setOnFootLoadingListener(new MyFoodListener());

	}

	/**
	 * Loads the batch below the current tail when the list reaches its footer, asking with mincode
	 * and appending the results.
	 */
	class MyFoodListener implements 	CustomListView.OnFootLoadingListener{			

		@Override
		public void onFootLoading() {
			if(NetworkUtils.isNetworkAvailable(MyMatchPkActivity.this)){

				String url=Global.TestApi+"api/v2/notices/myNotices";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",token);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",mid);
				Header[] headers={new BasicHeader("Host","api.service.example")};
				JSONObject obj=new JSONObject();
				try {
					obj.put("flag", "0");				
					// mincode is the noticesCode of the current last item, e.g. 106 after the
					// first-page example.
					obj.put("index", mincode);
					obj.put("userId", mid);
					/**
					 * 需要获取的元素的类型，数字代表id号
					 * 
					 */
					obj.put("type", typeId);//10000067:PK 10000068:赛事
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(MyMatchPkActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler(){
						@Deprecated
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							// A failed foot load shows a toast, ends foot loading and removes the
							// footer so the loading row disappears.
							if(MyMatchPkActivity.this != null){
								Toast.makeText(MyMatchPkActivity.this, "无法获取数据!", Toast.LENGTH_SHORT).show();
							}
							lv_match.onFootLoadingComplete();// 底部提示隐藏
							lv_match.removeFooterView(footer);
						}

						@Deprecated
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							if (statusCode==200) {
								ArrayList<MyMatch> matchs=JsonUtil.getMyData(content);
								if(matchs!=null&&matchs.size()>0){
									// Example: a batch ending in code "91" moves mincode from 106
									// to 91 for the next foot load.
									mincode=Integer.parseInt(matchs.get(matchs.size()-1).noticesCode);
									alMatchs.addAll(matchs);
									if(matchPkListAdapter!=null){
										matchPkListAdapter.notifyDataSetChanged();
									}
								}

							}else{
								if(MyMatchPkActivity.this != null){
									Toast.makeText(MyMatchPkActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
								}
								lv_match.onFootLoadingComplete();// 底部提示隐藏
								lv_match.removeFooterView(footer);
							}
							//底部隐藏
							lv_match.onFootLoadingComplete();// 底部提示隐藏
							lv_match.removeFooterView(footer);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();					
					lv_match.onFootLoadingComplete();// 底部提示隐藏
					lv_match.removeFooterView(footer);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();					
					lv_match.onFootLoadingComplete();// 底部提示隐藏
					lv_match.removeFooterView(footer);
				}

			}else{
				lv_match.onFootLoadingComplete();// 底部提示隐藏
				// With no network the footer is cleared before the toast, as in the failure path.
				lv_match.removeFooterView(footer);
				if(MyMatchPkActivity.this != null){
					Toast.makeText(MyMatchPkActivity.this, "网络连接不可用!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking is keyed by mPageName; onPageStart here pairs with onPageEnd in
		// onPause.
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
