/*
 * Shows a football news list whose newest item sits in a separate header view, with
 * pull-to-refresh for newer items and pull-up loading for older ones. Each of the three requests
 * (first load, refresh, load more) runs JsonUtil.getFootBallNewsJson on a new thread and posts the
 * result to handler with what codes 0, 1 and 2. The handler keeps the shared state in step:
 * removrefootBallNews holds the header item, aFootBallNews holds the rest, and startTime and
 * endTime hold the oldest and newest createTime seen. flagget blocks a second first-load request
 * while one is running.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListFootBallNewsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class StarFragment extends LazyLoadBaseFragment{
	private String uid="";
	private String token="";
	private ImageView iv_icon;
	private TextView tv_title;
	private ImageView no_data;
	private View mainView;
	private CustomListView lv_news;
	private View header;
	private ListFootBallNewsAdapter listFootBallNewsAdapter;
	private ArrayList<FootBallNews> aFootBallNews;
	/**
	 * Starts as an empty FootBallNews so that onResume can tell from its pId whether any data has
	 * arrived yet.
	 */
	private FootBallNews removrefootBallNews;//头部显示的那条新闻

	/**
	 * Stays false until the first onResume, so that resume skips the fetch already started by
	 * initView.
	 */
	private boolean flag = false;
	private View footer;
	/**
	 * Oldest loaded createTime, sent as endTime when loading older items.
	 */
	private String startTime="";
	/**
	 * Newest loaded createTime, sent as startTime when refreshing for newer items.
	 */
	private String endTime="";

    /**
     * Page name reported to MobclickAgent in onResume and onPause.
     */
    private final String mPageName = "StarFragment";
	
	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = LayoutInflater.from(getActivity()).inflate(R.layout.footballnews, null);
		// mainView must be assigned before this call, because initView looks up no_data and
		// lv_news through the mainView field rather than its view parameter.
		initView(mainView,savedInstanceState);
		return mainView;
	}

	private void initView(View view,Bundle savedInstanceState) {
		//获取token和用户id
		uid = UserPreference.getInstance(getActivity()).getUid();
		token = UserPreference.getInstance(getActivity()).getToken();
		
		header = getLayoutInflater(savedInstanceState).inflate(R.layout.footballheader, null);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		no_data = (ImageView) mainView.findViewById(R.id.no_data);

		lv_news=(CustomListView) mainView.findViewById(R.id.lv_news);
		lv_news.addHeaderView(header);

		removrefootBallNews = new FootBallNews();
		aFootBallNews = new ArrayList<FootBallNews>();

		listFootBallNewsAdapter = new ListFootBallNewsAdapter(getActivity(), aFootBallNews);
		lv_news.setAdapter(listFootBallNewsAdapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FootBallNews footBallNews;
				// Position 1 opens the header item and position 2 and above map to aFootBallNews
				// at position minus 2, so position 5 opens index 3; position 0 and positions past
				// the list end open nothing.
				if(position == 1){
					footBallNews = removrefootBallNews;
				}else if(position >= 2 && position-2 < aFootBallNews.size()){
					footBallNews = aFootBallNews.get(position-2);
				}else{
					return;
				}

				Intent intent=new Intent(getActivity(), DetailNewsActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("newsCode", footBallNews.pId);
				bundle.putString("url", footBallNews.url);
				bundle.putString("picurl",Global.baseURL + footBallNews.picUrl2);
				bundle.putString("title",footBallNews.title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		//标记刚打开
		lv_news.state = 3;
		setListener();
		//第一次进入时获取资讯
		getFootBallNews();

    }

	//获取足球新闻
	protected void getFootBallNews() {
		// Cleared again in the handler's case 0 finally block, or right away on the failure paths
		// below.
		if(!flagget){
			flagget = true;
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				//执行请求操作
				try {
					final String url = Global.FootBallApi+"api/v2/searchfootball";
					final JSONObject obj = new JSONObject();
					obj.put("type", "10000087");
					// Flag -1 asks for the first page with no time bound.
					obj.put("flag", "-1");
					new Thread(){
						@Override
						public void run() {
							super.run();
							ArrayList<FootBallNews> fArrayList = JsonUtil.getFootBallNewsJson(obj.toString(),url,uid,token);
							Message msg = handler.obtainMessage();
							msg.what = 0;
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						}
					}.start();
				} catch (Exception e) {
					//隐藏loading图标
					flagget = false;
					lv_news.onRefreshComplete();
					no_data.setVisibility(View.VISIBLE);
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			}else{
				//隐藏loading图标
				flagget = false;
				lv_news.onRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}
	}

	private void setListener() {
		// 设置listview 下拉刷新的监听事件
		lv_news.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				if(NetworkUtils.isNetworkAvailable(getActivity())){
					try {
						final String url = Global.FootBallApi+"api/v2/searchfootball";
						final JSONObject obj = new JSONObject();
						obj.put("type", "10000087");
						obj.put("flag", "1");
						// Passes endTime, the newest createTime loaded, so the reply holds items
						// newer than the current header.
						obj.put("startTime",endTime);
						new Thread(){
							@Override
							public void run() {
								super.run();
								ArrayList<FootBallNews> fArrayList = JsonUtil.getFootBallNewsJson(obj.toString(),url,uid,token);
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = fArrayList;
								handler.sendMessage(msg);
							}
						}.start();
					} catch (Exception e) {
						//隐藏loading图标
						lv_news.onRefreshComplete();
						CommonTools.showToast(getActivity(), "获取失败!");
					}
				}else{
					//隐藏loading图标
					lv_news.onRefreshComplete();
					CommonTools.showToast(getActivity(), "网络连接不可用!");
				}
			}
		});

		footer = View.inflate(getActivity(), R.layout.footer, null);
		// 绑定监听器-加载更多
		lv_news.setOnAddFootListener(new com.dradalio.xiaoxin.view.CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// The footer is added only once at least 10 items are loaded.
				if (aFootBallNews.size() >= 10) {
					lv_news.addFooterView(footer);
				}
			}
		});

		// 绑定上拉加载监听器
		lv_news.setOnFootLoadingListener(new MyFoodListener());
	}


	/**
	 * 执行上拉加载
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		@Override
		public void onFootLoading() {
			if(NetworkUtils.isNetworkAvailable(getActivity())){
				try {
					final String url = Global.FootBallApi+"api/v2/searchfootball";
					final JSONObject obj = new JSONObject();
					obj.put("type", "10000087");
					obj.put("flag", "0");
					// Passes startTime, the oldest createTime loaded, so the reply continues the
					// list with older items.
					obj.put("endTime", startTime);
					new Thread(){
						@Override
						public void run() {
							super.run();
							ArrayList<FootBallNews> fArrayList = JsonUtil.getFootBallNewsJson(obj.toString(),url,uid,token);
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						}
					}.start();
				} catch (Exception e) {
					//隐藏loading图标
					lv_news.onFootLoadingComplete();
					lv_news.removeFooterView(footer);
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			}else{
				//隐藏loading图标
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}
	}

	
	private boolean flagget = false;
	/**
	 * Bound to the looper of the thread that builds the fragment, so the list and header updates
	 * below run there and not on the request threads.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ArrayList<FootBallNews> fNews = (ArrayList<FootBallNews>) msg.obj;
				try {
					lv_news.onRefreshComplete();
					if(fNews!=null && fNews.size()!=0){
						no_data.setVisibility(View.GONE);
						header.setVisibility(View.VISIBLE);
						tv_title.setText(fNews.get(0).title);
						LoadingImgUtil.loadimgAd(Global.baseURL+fNews.get(0).picUrl, iv_icon, null,true);
						// Both times are read before remove(0), so endTime is the header item's
						// time. For a reply A, B, C: the header shows A, the list gets B and C,
						// endTime is A's time and startTime is C's.
						startTime=fNews.get(fNews.size()-1).createTime;
						endTime=fNews.get(0).createTime;
						removrefootBallNews = fNews.remove(0);
						aFootBallNews.addAll(fNews);
						listFootBallNewsAdapter.notifyDataSetChanged();
					}else{
						header.setVisibility(View.GONE);
						no_data.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}finally{
					// Runs even when the update throws, so a later getFootBallNews call is not
					// blocked for good.
					flagget = false;
				}
				break;
			case 1:
				ArrayList<FootBallNews> ballNews = (ArrayList<FootBallNews>) msg.obj;
				if(ballNews!=null && ballNews.size()!=0){
					lv_news.onRefreshComplete();
					no_data.setVisibility(View.GONE);
					header.setVisibility(View.VISIBLE);
					tv_title.setText(ballNews.get(0).title);
					LoadingImgUtil.loadimgAd(Global.baseURL+ballNews.get(0).picUrl, iv_icon, null,true);
					// Only endTime moves on a refresh; startTime keeps the oldest time for load
					// more.
					endTime=ballNews.get(0).createTime;
					// The old header item moves back into the list unless its pId equals the empty
					// string, as with the placeholder from initView. For a list B, C under header
					// A and a refresh reply X, Y: A goes in front, X becomes the header and Y goes
					// before A, giving Y, A, B, C.
					if(removrefootBallNews!=null && !"".equals(removrefootBallNews.pId)){
						aFootBallNews.add(0, removrefootBallNews);
					}
					removrefootBallNews = ballNews.remove(0);
					aFootBallNews.addAll(0, ballNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}else{
					lv_news.onRefreshComplete();
				}
				break;
			case 2:
				ArrayList<FootBallNews> ballNewss = (ArrayList<FootBallNews>) msg.obj;
				// The loading state and the footer are cleared whatever the reply, and startTime
				// moves on only when older items arrived.
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				if(ballNewss!=null && ballNewss.size()!=0){
					startTime=ballNewss.get(ballNewss.size()-1).createTime;
					aFootBallNews.addAll(ballNewss);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		};
	};
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        // Called on every resume, so the list never stays in its refreshing state after the
        // fragment returns.
        lv_news.onRefreshComplete();
        // 非首次进入且还没有数据时重新获取
        if (flag && removrefootBallNews != null && (removrefootBallNews.pId == null ||"".equals(removrefootBallNews.pId))) {
            getFootBallNews();
        }
        flag = true;
    }
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }

	@Override
	public void stateUpdate() {
		if(lv_news != null)
		if(lv_news.getHeaderViewsCount() == 1){
			lv_news.onRefreshComplete();
		}
	}
}
