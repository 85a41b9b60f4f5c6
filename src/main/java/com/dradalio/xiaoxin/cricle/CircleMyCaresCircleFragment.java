/*
 * Shows the circles the current user follows as a list fetched once, lazily, the first time the
 * fragment is both prepared and visible. The view is inflated only once and kept in mainView. The
 * request result is posted to a handler that appends it to the adapter's list on the main thread.
 * A broadcast receiver registered on the host activity removes a row or puts the last removed row
 * back, driven by the position and flag extras, and is unregistered in onDestroy.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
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
 * 我的圈子关注的圈子
 */
public class CircleMyCaresCircleFragment extends LazyLoadBaseFragment implements View.OnClickListener {

	public static boolean falgstart = false;
	MyBroadcast receiver;
	private View mainView;
	private RelativeLayout new_sarch_layout_title,no_data;
	private EditText et_search;

	private final String mPageName = "CircleMyCaresCircleFragment";

	// listview
	private CustomListView customListView;
	/**
	 * datalist is the adapter's backing list; the handler appends to it, and the receiver removes
	 * or re-inserts items in place.
	 */
	private ArrayList<CircleAndTopicModel> datalist, nextdatalist;
	private CircleNearListviewAdapter adapter;
	private boolean isPrepared; 
	private boolean mHasLoadedOnce;  
	/**
	 * itemcount holds the size of the last page, 0 when it was empty; typeposition and
	 * typeCircleAndTopicModel remember the single most recently removed row and stay -1 and null
	 * until one is removed.
	 */
	private int itemcount = 10,typeposition = -1;
	private CircleAndTopicModel typeCircleAndTopicModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
					// An empty or null page appends nothing and only sets itemcount to 0.
					if (nextdatalist != null && nextdatalist.size() > 0) {
						itemcount = nextdatalist.size();
						datalist.addAll(nextdatalist);
						adapter.notifyDataSetChanged();
					} else {
						itemcount = 0;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, view lookup, receiver registration and the lazy load happen only on the first
		// call; later calls reuse the cached view.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.circle_near_fragment, null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) mainView.getParent();
		no_data = (RelativeLayout) mainView.findViewById(R.id.no_data);
		// A reused view may still be attached to its previous container, and the framework rejects
		// adding a view that already has a parent, so it is detached first.
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	
	private void findViewById() {
		new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
		et_search = (EditText) findViewByHeaderId(R.id.et_search);
		new_sarch_layout_title.setVisibility(View.GONE);
		et_search.setOnClickListener(this);
		customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
	}
	
	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}
	private void initView() {
		// 初始化CircleNearListviewAdapter的数据源和上下文对象
		datalist = new ArrayList<CircleAndTopicModel>();
		// The adapter receives the same action string that the receiver below filters on.
		adapter = new CircleNearListviewAdapter(datalist, getActivity(), false, false, "com.csbjstx.service.circlemycares");
		// 初始化customListView的适配器
		customListView.setAdapter(adapter);
		customListView.state = 5;
		customListView.changeHeadViewOfState();

	    IntentFilter filter = new IntentFilter("com.csbjstx.service.circlemycares");
        // Registered on the activity only if no receiver exists yet; onDestroy unregisters it and
        // clears the field.
        if(receiver == null){
        	receiver = new MyBroadcast();
        	getActivity().registerReceiver(receiver, filter);
        }
	}
	
	@Override
	protected void lazyLoad() {
		// Loads at most once: it needs the views to exist, the fragment to be visible and no
		// earlier load. The flag is set once the request is issued, not when it succeeds.
		if(!isPrepared || !isVisible || mHasLoadedOnce) {
			return;  
		}
		// flag "-1" marks the initial load; only then does an empty response show the toast and
		// the no_data view.
		getMyCreateCircleList("-1", "10");
		mHasLoadedOnce = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void stateUpdate() {

	}
	
	@Override
	public void onClick(View v) {
	}
	
	private boolean first = false;
	private void getMyCreateCircleList(final String flag,
			final String index) {
		if (NetworkUtils.isNetworkAvailable(getActivity())){
			try {
				// The loading dialog appears only before the first request; both the failure and
				// success callbacks cancel it.
				if(!first){
					DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
				}
				first = true;
				String url = Global.UrlApiCircle + "api/v2/groups/mygroup";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				// Request body is a JSON object with flag, index and type "2", sent as UTF-8.
				obj.put("flag", flag);
				obj.put("index", index);
				obj.put("type", "2");
				Header[] headers = {
						new BasicHeader("host", "api.service.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(), url, headers, new
							StringEntity(obj.toString(), "utf-8"),
							"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								DialogManager.getInstance().cancelDialog();
								ArrayList<CircleAndTopicModel> outputBean =  JsonUtil.getCircleAndTopicModelList(content);
								// The body is parsed before the status check; a non-empty list
								// goes to the handler with what 0, and anything else on a
								// non-initial load is silently dropped.
								if (statusCode == 200) {
									if (outputBean != null && outputBean.size() > 0) {
										Message msg = mHandler.obtainMessage();
										msg.what = 0;
										msg.obj = outputBean;
										mHandler.sendMessage(msg);
									} else {
										if(flag.equals("-1")){
											CommonTools.showToast(getActivity(), "还没有关注圈子哦，赶快去关注自己喜欢的圈子吧！");
											no_data.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
	}
	
	/**
	 * 友盟统计使用
	 */
	public void onResume() {
		// 友盟统计
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	public void onPause() {
		// 友盟统计
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered from the same activity it was registered on, then nulled so it is not
		// unregistered twice.
		if (receiver != null){
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * 广播 处理圈子的移除或恢复
	 */
	public class  MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.csbjstx.service.circlemycares")) {
				int position = intent.getIntExtra("position", -1);
				// A missing position extra yields -1, and such broadcasts are ignored.
				if(position != -1){
					int flag = intent.getIntExtra("flag", -1);
					// flag 1 removes the row and remembers it with its index; any other flag
					// re-inserts the remembered row at the broadcast's position. For example,
					// removing at 3 and restoring with position 3 puts it back in place. Only one
					// removed row is remembered, so a second removal replaces the first.
					if(flag != -1 && flag == 1){
						typeCircleAndTopicModel = datalist.get(position);
						typeposition = position;
						datalist.remove(position);
					}else{
						if(typeCircleAndTopicModel != null && typeposition != -1){
							datalist.add(position,typeCircleAndTopicModel);
						}
					}
					adapter.notifyDataSetChanged();
				}
			} 
		}
	}
}
