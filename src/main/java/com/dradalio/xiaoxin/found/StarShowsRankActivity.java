/*
 * Shows a ranked list of shows for the user's school and lets the user watch a show or applaud it
 * once. initView builds the main-thread handler and then calls queryStarShow, which posts the
 * search to the app API. On success it joins the returned video ids and calls playYouKuOAuth,
 * which fetches thumbnails from the video service and copies each one onto the entity with the
 * same id. That callback posts the batch to mHandler, which puts it at the front of listdata and
 * refreshes the adapter. Applause goes through getStarShowPrase, which uses each entry's isPlay
 * flag to block repeat taps.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ShowListViewAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.StarShowEntity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarShowsRankActivity extends BaseActivity implements View.OnClickListener {
	private final String mPageName = "StarShowsRankActivity";
	private HeaderLayout headerLayout;
	private ListView showListView;
	private ShowListViewAdapter showAdapter;
	/**
	 * Backing list of the adapter; it is only changed on the main thread, through mHandler.
	 */
	private ArrayList<StarShowEntity> listdata = new ArrayList<StarShowEntity>();
	/**
	 * Most recent batch from the search, which the thumbnail lookup fills in before it is posted
	 * to mHandler.
	 */
	private ArrayList<StarShowEntity> nextlistdata = new ArrayList<StarShowEntity>();
	private Clazz datauinfo;
	private String topNum="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_starshows_rank);
		findViewById();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		headerLayout = (HeaderLayout) this.findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		
		showListView = (ListView) findViewById(R.id.ranking_show_list);
		showAdapter = new ShowListViewAdapter(StarShowsRankActivity.this, listdata);
		showAdapter.setVideoOnClickListener(new ShowListViewAdapter.VideoOnClickListener() {
			@Override
			public void onItemListener(int type, TextView show_praise_textview, int position) {
				//type 0 进入播放器  type 1 点击点赞   已经点赞则不再点赞。
				if (type == 0) {
					Intent i = new Intent(StarShowsRankActivity.this, PkYouKuVideoWebViewPlayer.class);
					i.putExtra("id", listdata.get(position).video);
					startActivity(i);
				} else {
					// isPlay "0" means this show has not been applauded yet. Sending an applause
					// sets it to "1" (a failed one resets it), so further taps only show the toast.
					if (listdata.get(position).isPlay.equals("0")) {
						getStarShowPrase(
								listdata.get(position).userId,
								listdata.get(position).id,
								position,
								show_praise_textview);
					} else {
						toastShow("亲，你已经鼓过掌了!");
					}
				}
			}
		});
		showListView.setAdapter(showAdapter);
	}
	
	private Toast toasts=null;
	/**
	 * A single Toast is reused, so repeated taps replace the shown text instead of queueing new
	 * toasts.
	 */
	public void toastShow(String text) {
		if (toasts == null) {
			toasts = Toast.makeText(StarShowsRankActivity.this, text, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(text);
		}
		toasts.show();
	}
	
	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's top area to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("排名");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				StarShowsRankActivity.this.finish();
			}
		});
		headerLayout.leftButtoClickListener();
		// If the "user" extra is missing or not a Clazz, an empty Clazz is used, so schoolId comes
		// from that default object.
		datauinfo = getIntent().getSerializableExtra("user") instanceof Clazz ? (Clazz)getIntent().getSerializableExtra("user") : new Clazz();
		topNum=getIntent().getStringExtra("topNum");
		// The handler must exist before queryStarShow runs, because the thumbnail callbacks post
		// to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextlistdata = (ArrayList<StarShowEntity>) msg.obj;
					if (nextlistdata != null  &&  nextlistdata.size() > 0) {
						// Each batch is inserted at index 0, so it goes in front of any entries
						// already in the list.
						listdata.addAll(0, nextlistdata);
						showAdapter.notifyDataSetChanged();
					} 
					break;
				default:
					break;
				}
			}
		};
		
		// The first request sends an empty flag and index, "0" for me and "1" for isSort, along
		// with the topNum passed in the Intent.
		queryStarShow("","", datauinfo.schoolId,"0","1",topNum);
	}
	
	private void queryStarShow(String flag, String index, String schoolId,String me, String isSort, String topNum) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			final String url=Global.TestApi+"api/v2/education/searchEducations";
			// addHeader stores these headers on the shared client, so they are also sent with
			// later requests through it; the thumbnail lookup removes AccessToken and Uid first.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			//设置请求头
			Header [] headers={new BasicHeader("Host", "api.service.example")};
			try {
				JSONObject obj = new JSONObject();
				obj.put("flag", flag);
				obj.put("index", index);
				obj.put("userId", UserPreference.getInstance(this).getUid());
				obj.put("schoolId", schoolId);
				obj.put("me", me);
				obj.put("isSort", isSort);
				obj.put("topNum", topNum);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(
						StarShowsRankActivity.this, url, headers,
						new StringEntity(
								obj.toString(),
								"utf-8"),
								"application/json;charset=utf-8",				
								new AsyncHttpResponseHandler(){
			    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
			    		super.onFailure(statusCode, headers, error, content);
			    		CommonTools.showToast(StarShowsRankActivity.this, "亲，无法获取数据");
			    		DialogManager.getInstance().cancelDialog();
			    	};
			    	public void onSuccess(int statusCode, Header[] headers, String content) {
			    		super.onSuccess(statusCode, headers, content);
			    		if (statusCode == 200) { 
			    			// Video ids are joined with commas, so ids a, b and c become "a,b,c"
			    			// for the single batch lookup.
			    			StringBuffer video_idAddStr=new StringBuffer();
			    			nextlistdata = JsonUtil.getStarShow(content,1);
			    			if (nextlistdata != null && nextlistdata.size() > 0) {
			    				for (int i = 0; i < nextlistdata.size(); i++) {
									if (i == 0) {
										video_idAddStr.append(nextlistdata.get(i).video);
									} else {
										video_idAddStr.append("," + nextlistdata.get(i).video);
									}
								}
			    				// The list is only shown after the thumbnail lookup finishes; an
			    				// empty result just shows a toast.
			    				playYouKuOAuth(video_idAddStr.toString().trim());
			    			} else {
			    				CommonTools.showToast(StarShowsRankActivity.this, "暂无数据!");
			    			}
			    		}
			        };
				});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
	//查找优酷视频信息及图片
		private void playYouKuOAuth(String video_idAddStr) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The search response already filled nextlistdata, and this lookup only adds a pic
				// to matching entries before the batch is posted.
				String url = Global.UrlApi + "v2/videos/show_batch.json";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("connection", "keep-alive");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Accept", "application/json");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().removeHeader("AccessToken");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().removeHeader("Uid");
				RequestParams params = new RequestParams();
				params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
				params.put("video_ids", video_idAddStr);
				params.put("ext", "thumbnails");//请求字段
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(url, params, new AsyncHttpResponseHandler() {
		    		public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		    			super.onFailure(statusCode, headers, error, content);
		    			// On failure the batch is still posted, so the shows appear without
		    			// thumbnails.
		    			Message msg = mHandler.obtainMessage();
		    			msg.what = 0;
		    			msg.obj = nextlistdata;
		    			mHandler.sendMessage(msg);
		    		  };
		    		public void onSuccess(int statusCode, Header[] headers, String content) {
		    			super.onSuccess(statusCode, headers, content);
		    			// A parse error is printed and skipped, and the batch is still posted
		    			// below.
		    			if (statusCode == 200 && content != null && !content.equals("")) {
		    				try {
			    				JSONObject obj = new JSONObject(content);
			    				JSONArray objArr = obj.getJSONArray("videos");
			    				if (objArr != null && objArr.length() > 0) {
			    					for (int i = 0; i < objArr.length(); i++) {
			    						 // Thumbnails are matched by video id, so missing or
			    						 // reordered videos leave the other entries untouched.
			    						 JSONObject videoObj = objArr.getJSONObject(i);
			    						 for (StarShowEntity entity : nextlistdata) {
			    							 if (videoObj.optString("id").equals(entity.video)) {
			    								 entity.pic = videoObj.getString("bigThumbnail");
			    							 }
			    						 }
			    					}
			    				}
							} catch (JSONException e) {
								e.printStackTrace();
							}
		    			}
		    			// Results reach the list whether or not thumbnails were found.
		    			Message msg = mHandler.obtainMessage();
		    			msg.what = 0;
		    			msg.obj = nextlistdata;
		    			mHandler.sendMessage(msg);
		    		};
		    	});
		  } else {
			CommonTools.showToast(this, "网络连接不可用!");
	}
}
	
	//发送鼓掌请求
	private void getStarShowPrase(String userId, String id, final int position, final TextView show_praise_textview) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The applause URL holds the current user's id and the show's id; the userId argument
			// is not used to build it.
			final String url=Global.TestApi+"api/v2/education/"+UserPreference.getInstance(this).getUid()+"/applause/"+id;
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			//设置请求头
			Header [] headers={new BasicHeader("Host", "api.service.example")};
			// The flag is set before the request so a second tap while it is running shows the
			// toast instead of sending again.
			listdata.get(position).isPlay = "1";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(
					StarShowsRankActivity.this,url, headers, null,
					new AsyncHttpResponseHandler(){
		    	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		    		super.onFailure(statusCode, headers, error, content);
		    		CommonTools.showToast(StarShowsRankActivity.this, "鼓掌失败，请重试!");
		    		// Resetting to "0" lets the user try again after a failed request.
		    		listdata.get(position).isPlay = "0";
		    	};
		    	public void onSuccess(int statusCode, Header[] headers, String content) {
		    		super.onSuccess(statusCode, headers, content);
		    		CommonTools.showToast(StarShowsRankActivity.this, "鼓掌成功!");
		    		listdata.get(position).isPlay = "1";
		    		// The visible count goes up by one, so "12" becomes "13"; text that is not a
		    		// number throws here.
		    		show_praise_textview.setText(String.valueOf(Integer.parseInt(show_praise_textview.getText().toString())+1));
		        };
			});
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
	
	/********
	 * 添加统计代码
	 **********/
	public void onResume() {
		super.onResume();
		// Page start and session resume are reported to the analytics agent, matched by the page
		// end and pause calls in onPause.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
