/*
 * Shows the results of a circle and topic search handed in through the launching Intent: the
 * matching groups at the top of the list and the matching topics as rows, with more topics fetched
 * page by page as the user scrolls to the bottom. onCreate builds the Handler first, then runs
 * findViewById and initView in that order, because initView uses the views and the Handler's
 * result branch uses the adapter that initView creates. loadTopic runs its request on a worker
 * thread and posts message 0 (failure) or 1 (a parsed result map) to the Handler, which changes
 * the list and the isLoading flag on the UI thread. Following a group posts to the server and
 * stores the group locally, while a broadcast receiver marks a topic as followed when another
 * screen reports it.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleSearchResultActivity extends BaseActivity{
	
	private RelativeLayout title_layout;
	private TextView title_string;
	private Button set_setting_black;
	private ListView  listview;
	private View footer;
	/**
	 * initView replaces group and topic with the lists from the Intent map, so these empty lists
	 * are never shown; the adapter keeps the topic list, so later additions to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CircleAndTopicModel> group = new ArrayList<CircleAndTopicModel>();
	private ArrayList<CircleAndTopicModel> topic = new ArrayList<CircleAndTopicModel>();
	private HashMap<String, ArrayList<CircleAndTopicModel>> map = new HashMap<String, ArrayList<CircleAndTopicModel>>();
	private String uid = "";
    private CircleSearchResultAdapter adapter;
    /**
     * Set once any page holds fewer than 10 topics; after that the footer is no longer added and
     * no further page is requested.
     */
    private boolean nodata = false;
    /**
     * Stops a second page request from starting while one is running; the Handler clears it for
     * both messages, and loadTopic clears it when there is no network.
     */
    private boolean isLoading = false;
    /**
     * The search text, sent again as topicName for each further page and passed on to the screens
     * opened from here.
     */
    private String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_search_result_activity);
		AppManager.getInstance().addActivity(this);
		uid = UserPreference.getInstance(this).getUid();
		 // Message 0 reports a failed page request; message 1 carries a HashMap whose "topic"
		 // entry holds the next page of topics.
		 mHandler = new Handler(){
	            public void handleMessage(Message msg) {
	                super.handleMessage(msg);	 
	                switch(msg.what) {	               		                	 
	                case 0: 
	                   CommonTools.showToast(CircleSearchResultActivity.this, R.string.fail_to_request);
	                   listview.removeFooterView(footer); 
	                   isLoading = false;
	                   break;	               
				    case 1:
				    	ArrayList<CircleAndTopicModel> topic1 = ((HashMap<String, ArrayList<CircleAndTopicModel>>)msg.obj).get("topic");
				    	topic.addAll(topic1);
				    	adapter.notifyDataSetChanged();
				    	// A short page means the server has no more, e.g. 7 topics returned sets
				    	// nodata and scrolling stops loading.
				    	if(topic1.size() < 10){
				    		nodata = true;
				    	}
				    	// Removing the footer lets onScroll add it again the next time the last
				    	// row comes into view.
				    	listview.removeFooterView(footer); 
				    	isLoading = false;	  	          		    	
				    	break;
	                }         
	            }
	        };
		findViewById();
		initView();
	}
	protected void findViewById() {
		title_layout= (RelativeLayout) findViewById(R.id.title_layout);
		title_string= (TextView) findViewById(R.id.title_string);
		set_setting_black= (Button) findViewById(R.id.set_setting_black);
		listview = (ListView) findViewById(R.id.list);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		
		
		
	}

	protected void initView() {
		// The Intent must carry "map" with non-null "group" and "topic" lists, since both are read
		// for their size below.
		map = (HashMap<String, ArrayList<CircleAndTopicModel>>) getIntent().getSerializableExtra("map");
		content = getIntent().getStringExtra("content");
		group = map.get("group");
		topic = map.get("topic");
		// Uses the same 10-topic page size as the Handler: fewer than 10 in the first result means
		// there is no next page.
		if(topic.size() < 10){
    		nodata = true;
    	}
		title_layout.setVisibility(View.VISIBLE);
		title_string.setText("搜索结果");
		
		set_setting_black.setVisibility(View.VISIBLE);
		set_setting_black.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The header takes list position 0, so each topic row sits one position below its index in
		// topic.
		listview.addHeaderView(createHeader());
		adapter = new CircleSearchResultAdapter(topic, this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Bundle bundle = new Bundle();
				 try {
					// Position minus one turns a list position into a topic index, e.g. tapping
					// position 3 opens topic 2; a tap on the header or footer gives an index
					// outside the list, and the exception is caught so no screen opens.
					bundle.putSerializable("data", topic.get(position-1));
					bundle.putString("content", content);
					bundle.putBoolean("groupisCrate", topic.get(position-1).isCreate);
					// This is the action MyBroadcast listens for, so the opened screen can report
					// back; the index passed is the topic's index in the list.
					bundle.putString("broadcastStr", "com.csbjstx.service.circleserach");
					bundle.putInt("groupPosition", position-1);
				   openActivity(CricleTopicInfoActivity.class, bundle);
				 } catch (Exception e) {
				  }
				
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is requested only when the list has come to rest with the footer already
				// added by onScroll, no load is running and more data is expected.
				if((!nodata)&&(!isLoading)&&(listview.getFooterViewsCount() == 1)){
					if(scrollState == SCROLL_STATE_IDLE){
    					isLoading = true;
    					loadTopic();
                 }
				}	
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the header too, e.g. header plus 10 topics gives 11, so
				// the footer is added once position 10 is visible.
				if((!nodata)&&(view.getLastVisiblePosition() == totalItemCount -1)&&(listview.getFooterViewsCount() == 0)){
					listview.addFooterView(footer);
				}
				
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.csbjstx.service.circleserach");
		// The receiver is registered once per activity; onDestroy unregisters it and clears the
		// field.
		if(receiver == null){
			receiver = new MyBroadcast();
		    registerReceiver(receiver, filter);
		}
		
	}
	
	/**
	 * Builds the header from the group list: with no groups it shows the no-data block; with one
	 * to three it lists them all and hides the "more" row; with more than three it lists the first
	 * three, and the "more" row opens CircleSearchResultMoreActivity with the whole list.
	 */
	public View createHeader(){
		View view = getLayoutInflater().inflate(R.layout.layout_circle_search_result_header, null);
		LinearLayout circle_ll = (LinearLayout) view.findViewById(R.id.circle_ll);
		RelativeLayout circle_re = (RelativeLayout) view.findViewById(R.id.circle_re);
		LinearLayout circle_nodata_ll = (LinearLayout)view.findViewById(R.id.circle_nodata_ll);
		LinearLayout circle_parent_ll = (LinearLayout)view.findViewById(R.id.circle_parent_ll);
		TextView topic_nodata  = (TextView)view.findViewById(R.id.topic_nodata);
		if(group.size() == 0){
			circle_re.setVisibility(View.GONE);
			circle_parent_ll.setVisibility(View.GONE);
			circle_nodata_ll.setVisibility(View.VISIBLE);
		}else if(group.size()<=3){
			circle_re.setVisibility(View.GONE);
			for(int i=0;i<group.size();i++){
				circle_ll.addView(createGroup(group.get(i), i));
			}
		}else{
			circle_re.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("group", group);
					bundle.putString("content", content);
					openActivity(CircleSearchResultMoreActivity.class, bundle);
				}
			});
			for(int i=0;i<3;i++){
				circle_ll.addView(createGroup(group.get(i), i));
			}
		}
		// With no topics the header shows its own empty-topic notice, because the list has no rows
		// below the header.
		if(topic.size() == 0){
			topic_nodata.setVisibility(View.VISIBLE);
		}
		
		return view;
		
	}
	/**
	 * Builds one group row for the header, with its own listeners: tapping the row opens the group
	 * screen, and tapping the follow button calls addCircle if the group is not yet followed.
	 */
	@SuppressLint("NewApi")
	public View createGroup(final CircleAndTopicModel ct,final int position){
		   final ViewHolder holder  = new ViewHolder();
		   View 	view	= getLayoutInflater().inflate(R.layout.circle_near_listview_item, null);
			holder.item_linearlayout   = (RelativeLayout)view.findViewById(R.id.item_linearlayout);
		    holder.heard_image		   = (SvgImageView) view.findViewById(R.id.heard_image);
			holder.near_topic_title	   = (TextView)    view.findViewById(R.id.near_topic_title);
			holder.top_cricle_desc_text= (TextView)    view.findViewById(R.id.top_cricle_desc_text);
			holder.cricle_distance_layout= (RelativeLayout) view.findViewById(R.id.cricle_distance_layout);
			holder.cricle_distance1_text= (TextView)    view.findViewById(R.id.cricle_distance1_text);
			holder.cricle_people_text  = (TextView)    view.findViewById(R.id.cricle_people_text);
			holder.add_cricle_layout   = (RelativeLayout)view.findViewById(R.id.add_cricle_layout);
			holder.add_cricle_text    = (TextView)    view.findViewById(R.id.add_cricle_text);
			holder.item_line_image    = (ImageView)   view.findViewById(R.id.item_line_image);
			holder.item_linearlayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					Intent intent = new Intent(CircleSearchResultActivity.this, CircleTopicFragmentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("datamodel", ct);
					intent.putExtra("position", position);
					intent.putExtra("broadcastStr","com.csbjstx.service.circlesearchcircle");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			});
			LoadingImgUtil.loadimg(new StringBuilder(String.valueOf(Global.baseURL)).append(ct.groupPic).toString(),holder.heard_image,null);
	      holder.near_topic_title.setText(ct.groupName);
	      holder.cricle_people_text.setText(ct.groupNum+"人");
	      holder.top_cricle_desc_text.setText(ct.groupDesc);
	      		if(ct.isCreate){
					holder.add_cricle_text.setText("已关注");
					holder.add_cricle_layout.setBackgroundResource(R.drawable.cricle_add_default);
				}else{
					holder.add_cricle_layout.setBackgroundResource(R.drawable.cricle_add);
				    holder.add_cricle_text.setText("关注圈子");
				}
	      		// The separator is hidden only when position is the last index of the whole group
	      		// list, which is the last row built when there are one to three groups.
	      		if(position == group.size()-1){
	      			holder.item_line_image.setVisibility(View.GONE);
	      		}else{
	      			holder.item_line_image.setVisibility(View.VISIBLE);
	      		}
	       	holder.cricle_distance_layout.setVisibility(View.GONE);
				holder.add_cricle_layout.setVisibility(View.VISIBLE);
				holder.add_cricle_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A group already followed ignores the tap; flag "1" is the follow request
					// sent to addCircle.
					if(!ct.isCreate)
					addCircle(ct,"1",v,holder.add_cricle_text);
				}
			});
			
			return view ;
		
		
	}
	
	 
	/**
	 * Keeps one header row's views together so the follow listener can reach the label it updates;
	 * a new holder is made for every row, with no reuse.
	 */
	private class ViewHolder{

		private RelativeLayout item_linearlayout;
		private SvgImageView heard_image;
		private TextView near_topic_title;
		private TextView top_cricle_desc_text;
		private RelativeLayout cricle_distance_layout;
		private TextView cricle_distance1_text;
		private TextView cricle_people_text;
        private TextView add_cricle_text;
        private RelativeLayout add_cricle_layout;
        private ImageView item_line_image;
	}
	
	
	  /**
	   * Sends a follow request for one group: the group id and flag are posted as JSON with the
	   * user's token and uid as headers, and the response handler updates the model, the button
	   * and local storage on success.
	   */
	  private void addCircle(final CircleAndTopicModel datamodel , String flag ,final View layout, final TextView tv) {
		    if (NetworkUtils.isNetworkAvailable(this)) {
		     try {
		    	 String url = new StringBuilder(String.valueOf(Global.UrlApiCircle)).append("api/v2/groups/attent").toString();
		     AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			     AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
		       AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
		       AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
		       JSONObject obj = new JSONObject();
		       obj.put("groupID", datamodel.id);
		       obj.put("flag", flag);
		       Header[] headers = {
			      new BasicHeader("host", "api.service.example") };
			    AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url,headers ,new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler(){
				    	  // The response body is parsed for an error object; only the follow-limit
				    	  // key shows a toast, and any other error, or a body that does not parse,
				    	  // is only logged.
				    	  @Deprecated
				    	   @Override
				    	   public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				    	    super.onFailure(statusCode, headers, error, content);
				    	    try {
				    		JSONObject obj = new JSONObject(content);
				    		if(obj != null){
				    		  JSONObject errorObj = obj.getJSONObject("error");
				    		if(errorObj != null){
				    		 String key = errorObj.getString("key");
				    		if(key!= null && key.equals("apis.groups.groupsAttentNumberLimit"))
				    		CommonTools.showToast(CircleSearchResultActivity.this, "暂不能关注，你关注的圈子已经达到上限");
				    		   }
				    		
				    		} 
				    		 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    	    System.out.println("onFailure  statusCode==="+statusCode);
				    	    System.out.println("onFailure  content==="+content);
				    	    
				    	   }
				    	  // A successful follow marks the model as followed so later taps are
				    	  // ignored, copies its fields into a LoginCircle saved under this uid,
				    	  // and switches the button to its followed look.
				    	  @Deprecated
				    	   @Override
				    	   public void onSuccess(int statusCode, Header[] headers, String content) {
				    	    super.onSuccess(statusCode, headers, content);
				    	    System.out.println("onSuccess  statusCode==="+statusCode);
				    	    System.out.println("onSuccess  content==="+content);
				    	    datamodel.isCreate = true;

				    	    LoginCircle loginCircle = new LoginCircle();
					       	    loginCircle.groupID = datamodel.id;
					       	    loginCircle.groupName = datamodel.groupName;
					       	    loginCircle.groupArea = datamodel.groupArea;
					       	    loginCircle.groupKey =datamodel.groupKey;
					       	    loginCircle.groupDesc = datamodel.groupDesc;
					       	    loginCircle.groupPic =  datamodel.groupPic;
					       	    loginCircle.createTime = datamodel.createTime;
					       	    loginCircle.creator = datamodel.creator;
					       	    loginCircle.cretorName = datamodel.creator;
					       	    loginCircle.groupFlag = datamodel.groupFlag;
					       	    loginCircle.groupNum = datamodel.groupNum;
					   
					       	    datamodel.isCreate = true;
								tv.setText("已关注");
								layout.setBackgroundResource(R.drawable.cricle_add_default);
				    	       	    
				    	       	  LoginCircleListManager.getInstance(CircleSearchResultActivity.this).insertOneLoginCircles(loginCircle, uid);
				    	      
				    	   }
				    	   
				    	  });     
		      } catch (JSONException e) {
			    e.printStackTrace();
		      }
		      catch(Exception e){
			      e.printStackTrace();
		      }
	     } else {
		   CommonTools.showToast(this, "网络连接不可用!");
	    }
	   }
	  
	  
	  
	  //加载话题列表
		public void loadTopic() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Runs on a worker thread so the blocking post in JsonUtil stays off the UI thread;
			// all list changes are left to the Handler.
			new Thread() {
				@Override
				public void run() {

					try {
						JSONObject json = new JSONObject();
						json.put("groupName", "");
						json.put("topicName", content);
						json.put("flag", "0");
						// endTime is the creation time of the last topic loaded, used to ask for
						// the topics after it; this runs only while nodata is false, which needs
						// at least 10 topics, so the list is not empty.
						json.put("endTime", topic.get(topic.size() - 1).createTime);
						String url = new StringBuilder(String.valueOf(Global.UrlApiCircle)).append("api/v2/groups/search").toString();
						// This local content hides the field from here on; the topicName above
						// still used the search text.
						String content = JsonUtil.jsonDataPost(json.toString(), url, UserPreference.getInstance(CircleSearchResultActivity.this).getUid(),
				  		  UserPreference.getInstance(CircleSearchResultActivity.this).getToken());
						System.out.println("===========" + content);
						// A digits-only response is handled as a failed request; anything else is
						// parsed into the group and topic map for the Handler.
						if (TextUtils.isDigitsOnly(content)) {
							mHandler.sendEmptyMessage(0);
						} else {	
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = JsonUtil.getCircleSearchResult(content);
								mHandler.sendMessage(msg);	
																
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			// With no network nothing is started, so the footer and isLoading are reset here
			// directly.
			CommonTools.showToast(this, R.string.useless_network);
			listview.removeFooterView(footer);
			isLoading = false;
		}
	}
	
		MyBroadcast receiver;
		/**
		 * Receives the follow report from a topic screen and marks that topic as followed so its
		 * row redraws.
		 */
		public class MyBroadcast extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals("com.csbjstx.service.circleserach")){
					// The extra is a topic index; -1 means the extra is missing, and such a
					// broadcast is ignored.
					int position = intent.getIntExtra("position", -1);
					if(position != -1){
						topic.get(position).isCreate = true;
					   adapter.notifyDataSetChanged();
					   adapter.notifyDataSetChanged();
					}
				}
			}

		}
		 /**
		  * Starts Umeng page tracking under mPageName; onPause ends it, so the two calls stay
		  * paired.
		  */
		 @Override
		  public void onResume()
		  {
		    super.onResume();
		    MobclickAgent.onPageStart(mPageName);
		    MobclickAgent.onResume(this);
		  }
		
		 @Override
		  public void onPause()
		  {
		    super.onPause();
		    MobclickAgent.onPageEnd(mPageName);
		    MobclickAgent.onPause(this);
		  }	

		 /**
		  * Unregisters the receiver from initView; clearing the field means it is never
		  * unregistered twice.
		  */
		 @Override
		  public void onDestroy()
		  {
		    super.onDestroy();
		    if(receiver != null){
		    	unregisterReceiver(receiver);
		    	receiver = null;
		    }
		  }
	
	 /**
	  * The page name reported to MobclickAgent in onResume and onPause.
	  */
	 private final String mPageName = "CircleSearchResultActivity";
}
