/*
 * Shows the user's gifts as a paged list fetched from the score shop API. The first load runs
 * once, when the view is ready and the fragment is visible. Pull-to-refresh calls getGift(0) and
 * the list footer calls getGift(1). Each request runs on a background thread and posts a Message
 * to mHandler: what 0 replaces the list, 1 appends a page, and 3 carries an all-digit error code.
 * The fields start, refreshSeq and noData tie paging together across these calls.
 */
package com.dradalio.xiaoxin.mall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MyGiftAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Gift;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyGiveFragment extends LazyLoadBaseFragment{

	/* 是否已被加载过一次,第二次就不再去请求数据了 */
	private boolean mHasLoadedOnce = false;
	/**
	 * Names the page for analytics start and end events, and is also passed to the adapter.
	 */
	private final String mPageName = "MyGiveFragment";
	/**
	 * Set only after views, listeners and handler exist, so a lazyLoad call before onCreateView
	 * does nothing.
	 */
	private boolean isPrepared = false;

	
	private TextView no_data;
	private CustomListView listview;
	private View footer;
	private MyGiftAdapter adapter;
	private View view;
	
	private ArrayList<Gift> giveList = new ArrayList<Gift>();

	/**
	 * Offset of the next page. A refresh resets it to 0 and each successful page adds its size, so
	 * after a first page of 10 items, load-more asks for offset 10.
	 */
	private int start = 0;
	/**
	 * Bumped on every refresh and copied into each request, so the handler can recognise load-more
	 * replies that were sent before a newer refresh.
	 */
	private int refreshSeq = 0;
	/**
	 * Page size sent in the URL. The handler tests page length against the literal 10.
	 */
	private int limit = 10;
	private boolean noData = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached, so setup and the first lazy load run only on the first
		// call.
		if(null==view){
			view =  inflater.inflate(R.layout.fragment_mygift, container, false);
			
			no_data = (TextView) view.findViewById(R.id.no_data);
			listview = (CustomListView) view.findViewById(R.id.listview);
			adapter = new MyGiftAdapter(giveList, getActivity(),mPageName);
			listview.setAdapter(adapter);
			
			setListener();
			initHandler();
			
			isPrepared = true;
			
			lazyLoad();
		}
		// 缓存的view需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个view已经存在的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) { 
			parent.removeView(view); 
		}
		return view;
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 成功
					@SuppressWarnings("unchecked")
					ArrayList<Gift> list_00 = (ArrayList<Gift>) msg.obj;

					giveList.clear();
					giveList.addAll(list_00);
					adapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					// Resetting before adding makes start equal the number of items now shown.
					start = 0;// 如果成功了就赋值,失败的话就不加载
					start += list_00.size();
					// A short page marks the end, e.g. 7 items sets noData, so the footer is no
					// longer added and load-more stops.
					if (list_00.size() < 10) {
						noData = true;
					} else {
						noData = false;
					}
					
					no_data.setVisibility(View.GONE);
					DialogManager.getInstance().cancelDialog();
					break;
				
				case 1:// 成功
					@SuppressWarnings("unchecked")
					ArrayList<Gift> list_11 = (ArrayList<Gift>) msg.obj;
					// Example: a load-more is sent with seq 2, then a refresh makes refreshSeq 3.
					// The old page is dropped, but the footer is still cleared so the list does
					// not stay in loading state.
					if (msg.arg1 != refreshSeq) {
						listview.removeFooterView(footer);
						listview.onFootLoadingComplete();
						break;
					}
					giveList.addAll(list_11);
					adapter.notifyDataSetChanged();
					listview.removeFooterView(footer);
					listview.onFootLoadingComplete();
					start += list_11.size();
					if (list_11.size() < 10) {
						noData = true;
					} else {
						noData = false;
					}
					no_data.setVisibility(View.GONE);
					DialogManager.getInstance().cancelDialog();
					break;
				case 3:// 失败
					DialogManager.getInstance().cancelDialog();
					String code = (String) msg.obj;
					// "204" means there are no more gifts, so paging stops without a toast. Any other
					// code shows a toast and leaves noData unchanged, so loading can be retried.
					if (code.equals("204")) {
						if (giveList.isEmpty()) {
							no_data.setVisibility(View.VISIBLE);
						}
						noData = true;
					} else {
						if (giveList.isEmpty()) {
							no_data.setVisibility(View.VISIBLE);
						}
						CommonTools.showToast(getActivity(), R.string.fail_to_request);
					}
					if (listview.state == 3) {// 下拉刷新
						listview.onRefreshComplete();
					} else {// 上拉加载更多
						if (listview.isFootLoading) {
							listview.removeFooterView(footer);
							listview.onFootLoadingComplete();
						}
					}
					break;
				}
			}
		};
	}
	
	private void setListener() {
		listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				// 下拉刷新实现的方法
				getGift(0);

			}
		});

		footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);// 脚步脚布局
		listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {// 脚步添加的回调函数

			@Override
			public void addFoot() {
				// The footer only appears while more pages may exist. Otherwise loading is ended
				// at once.
				if (!noData) {
					listview.addFooterView(footer);
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
		listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {// 脚步加载更多刷新的回调方法

			@Override
			public void onFootLoading() {
				if (!noData) {
					getGift(1);// 加载更多走的方法
				} else {
					listview.onFootLoadingComplete();
				}
			}
		});
	}
	
	
	/**
	 * 在这里实现Fragment数据的缓加载.
	 */
	@Override
	protected void lazyLoad() {
		// mHasLoadedOnce is set even when the network is down, so later visibility does not retry.
		// Pull-to-refresh still can.
		if (isPrepared && isVisible && !mHasLoadedOnce) {
			if(NetworkUtils.isNetworkAvailable(getActivity()))
				DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
			getGift(0);//初始化列表_-0下拉刷新走的方法
			mHasLoadedOnce = true;
		}
	
	}
	
	//用来更新列表的刷新状态
	@Override
	public void stateUpdate(){
		// Ends the refresh only when the list exists and has exactly one header view.
		if(listview != null && listview.getHeaderViewsCount() == 1){
			listview.onRefreshComplete();
		}
	}
	
	/**
	 * 从网络获取我的礼品
	 * @param type 0:刷新 1：加载更多 
	 */
	public void getGift(final int type){
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			// A refresh resets the offset and bumps the sequence before they are captured.
			// Load-more keeps both.
			if(type == 0){
				start = 0;
				refreshSeq++;
			}
			// Copied into finals so the thread uses the values from request time, even if the
			// fields change before it runs.
			final int offset = start;
			final int seq = refreshSeq;
			new Thread(){
				@Override
				public void run() {
					String urlUpdata =  Global.ChengLongApi+"api/v2/scoreshop/userGifts/" + offset +"/"+limit+"/"+"30003";
					String response = JsonUtil.jsonDataGet(urlUpdata,
							UserPreference.getInstance(getActivity()).getUid(),
							UserPreference.getInstance(getActivity()).getToken());
					// An all-digit response is taken as an error code and sent as what 3. Anything
					// else is parsed and sent with what equal to type.
					if(TextUtils.isDigitsOnly(response)){ // 0-9返回的是错误码
						Message msg = mHandler.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}else{
						ArrayList<Gift> list = JsonUtil.getMyGift(response);
						Message msg = mHandler.obtainMessage();
						msg.what = type;
						msg.arg1 = seq;
						msg.obj = list;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
		}else{
			CommonTools.showToast(getActivity(), R.string.fail_to_request);
			// Without a network no message is posted, so whichever indicator this type opened is
			// closed here.
			if (type == 0) {
				listview.onRefreshComplete();
			} else {
				listview.removeFooterView(footer);
				listview.onFootLoadingComplete();
			}
		}
	}
	
	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause to time visits to this page.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
}
