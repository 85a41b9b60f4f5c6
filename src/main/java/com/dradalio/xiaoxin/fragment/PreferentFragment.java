/*
 * Shows the user's red packages in a paged list, requesting index ranges from the userBonus
 * endpoint, starting with 0 to 9. The view is inflated once and reused. The first load starts
 * through lazyLoad once the view is ready and the fragment is visible, and later pages come from
 * the list's foot-loading callback. Both request methods hand parsed results to mHandler, which
 * appends them and moves forward the shared start and end fields that the next request reads. A
 * "com.redpackage" broadcast clears the list, resets the range and reloads it.
 */
package com.dradalio.xiaoxin.fragment;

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
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PreferentAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.RedPackage;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class PreferentFragment extends LazyLoadBaseFragment{
	View mainView;
	ArrayList<RedPackage> redPackages;
	CustomListView redpackage_list;
	PreferentAdapter redPackageAdapter;
	/**
	 * isPrepared and mHasLoadedOnce gate lazyLoad: the first is set once the views and adapter
	 * exist, the second after the first request, so later visibility changes do not reload.
	 */
	private boolean isPrepared=false;
	private boolean mHasLoadedOnce=false;
	TextView no_data;
	/**
	 * The same page name goes to MobclickAgent in onResume and onPause, so the page start and page
	 * end calls stay paired.
	 */
	private final String mPageName="PreferentFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		// Setup runs only when no view is cached, so a recreated view keeps the list contents, the
		// paging range and the single receiver registration.
		if(mainView == null){
			mainView=inflater.inflate(R.layout.cash_fragment,null);
			initView(mainView, savedInstanceState);
			findViewById();
			initView();
			isPrepared=true;
			// Called once isPrepared is true, so a fragment that is already visible loads now;
			// otherwise lazyLoad returns early and does nothing here.
			lazyLoad();
			setListener();
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	/**
	 * Kept in a field so that initView registers at most one receiver and onDestroy can unregister
	 * it.
	 */
	private MyBroadcast broadcastReceiver=null;
	private void initView() {
		redPackages=new ArrayList<RedPackage>();
		redPackageAdapter=new PreferentAdapter(redPackages, getActivity(),1);
		redpackage_list.setAdapter(redPackageAdapter);
		// Sets the custom list's state field and then redraws its head view to match it before the
		// first load.
		redpackage_list.state=5;
		redpackage_list.changeHeadViewOfState();
		IntentFilter filter=new IntentFilter("com.redpackage");
		if(broadcastReceiver == null){
			broadcastReceiver = new MyBroadcast();
			// Registered on the activity, and onDestroy unregisters it from the same activity.
			getActivity().registerReceiver(broadcastReceiver, filter);
		}
	}
	
	public class MyBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The list is cleared before reloading so the first page is not appended after old
			// entries. start and end are reset because mHandler moves them forward after every
			// page.
			redPackages.clear();
			redPackageAdapter.notifyDataSetChanged();
			start=0;
			end=9;
			// Passes 0 and 9 directly; these equal the fields that were just reset.
			getAllRedPackage(300002, 0, 9);
		}
	}
	
	private void findViewById(){
		redpackage_list=(CustomListView)mainView.findViewById(R.id.redpackage_list);
		no_data=(TextView)mainView.findViewById(R.id.no_data);
	}
	
	private void initView(View view, Bundle savedInstanceState) {
	}
	
	@Override
	protected void lazyLoad(){
		// Loads at most once: the view must be ready, the inherited isVisible flag must be set and
		// no earlier load may have run. mHasLoadedOnce is set as soon as the request is sent, not
		// when it succeeds, so a failed first load is not retried from here.
		if(!isPrepared||!isVisible||mHasLoadedOnce)
			return;
		getAllRedPackage(300002,start,end);
		mHasLoadedOnce=true;
	}
	
	@Override
	public void stateUpdate() {
		
	}
	
	/**
	 * The next page range, read by lazyLoad and by the foot listener. For example, after a page of
	 * ten items, 0–9 becomes 10–19.
	 */
	int start=0,end=9;
	/**
	 * The start and end parameters shadow the fields, so the URL uses whatever the caller passes.
	 * A loading dialog is shown first; each exit below cancels it, and the 200 path does so after
	 * handing the data to mHandler.
	 */
	private void getAllRedPackage(int type,int start,int end){
		DialogManager.getInstance()
		.createLoadingDialog(getActivity(), "正在加载...").show();
		// With no network, the dialog that was just shown is cancelled and no request is made.
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			return;
		}
		String urlapi=Global.ChengLongApi+"api/v2/account/userBonus/300002/"+start+"/"+end;
		// The token and uid headers are added to the shared client before the request is sent.
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(getActivity()).getUid());
		Header[] headers={new BasicHeader("Host","api.example")};
		try {
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(getActivity(), urlapi, headers,null,new AsyncHttpResponseHandler(){
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(getActivity(), "获取数据失败！");
				}
				
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					System.out.println("content------------"+content);
					// Only a 200 response carries a list; it is parsed here, and the list itself
					// is changed by mHandler.
					if(statusCode==200){
						ArrayList<RedPackage> data=JsonUtil.getRedPackage(content);
						Message msg=mHandler.obtainMessage();
						msg.obj=data;
						msg.what=1;
						mHandler.sendMessage(msg);
						DialogManager.getInstance().cancelDialog();
					}else if(statusCode==204){
						if(redPackages.size()>0){
							no_data.setVisibility(View.GONE);
						}else{
							no_data.setVisibility(View.VISIBLE);
						}
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(getActivity(), "您还没有红包！");
					}else{
						CommonTools.showToast(getActivity(), "获取数据失败！");
						DialogManager.getInstance().cancelDialog();						
					}
				}
			});
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			e.printStackTrace();
		}	
	}
	
	/**
	 * Applies parsed pages from both request methods to the list; what 1 is the only message it
	 * handles.
	 */
	Handler mHandler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<RedPackage> data=(ArrayList<RedPackage>) msg.obj;
				// Pages are appended, not replaced. A full page of 10 or more moves both bounds by
				// 10. A short page of 4 moves only start, so 0–9 becomes 4–9 and the next request
				// asks again from index 4.
				if(data!=null&&data.size()>0){
					redPackages.addAll(data);
					redPackageAdapter.notifyDataSetChanged();
					if(data.size()>=10){
						PreferentFragment.this.start+=10;
						PreferentFragment.this.end+=10;
					}else{
						PreferentFragment.this.start+=data.size();
					}
				}else{
					// On a null or empty page, the empty-state text is shown only when nothing is
					// listed at all.
					no_data.setVisibility(redPackages.size()>0?View.GONE:View.VISIBLE);
					CommonTools.showToast(getActivity(), "没有红包了！");
				}
				break;
			}
		};
	};
	private View footer;
	/**
	 * The footer is inflated once and reused. The list asks for it through addFoot, and it is
	 * added only when at least ten items are listed.
	 */
	private void setListener(){
		footer=View.inflate(getActivity(), R.layout.footer, null);
		redpackage_list.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				if(redPackages.size()>=10){
					redpackage_list.addFooterView(footer);
				}
			}
		});
		redpackage_list.setOnFootLoadingListener(new MyFoodListener());
	}
	
	class MyFoodListener implements CustomListView.OnFootLoadingListener{

		@Override
		public void onFootLoading() {
			// Uses the current field range, which mHandler moved forward after the last page.
			getLoadRedPackage(1, start, end);
		}
		
	}
	
	/**
	 * The footer counterpart of getAllRedPackage. It shows no loading dialog, and each exit path
	 * ends foot loading and removes the footer so the list leaves its loading state.
	 */
	private void getLoadRedPackage(int type,int start,int end){
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			DialogManager.getInstance().cancelDialog();
			redpackage_list.onFootLoadingComplete();
			redpackage_list.removeFooterView(footer);
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			return;
		}
		String urlapi=Global.ChengLongApi+"api/v2/account/userBonus/300002/"+start+"/"+end;
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(getActivity()).getUid());
		Header[] headers={new BasicHeader("Host","api.example")};
		try {
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(getActivity(), urlapi, headers,null,new AsyncHttpResponseHandler(){
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(getActivity(), "获取数据失败！");
					redpackage_list.onFootLoadingComplete();
					redpackage_list.removeFooterView(footer);
				}
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					if(statusCode==200){
						ArrayList<RedPackage> data=JsonUtil.getRedPackage(content);
						Message msg=mHandler.obtainMessage();
						msg.obj=data;
						msg.what=1;
						// The footer is removed right after the message is posted, before mHandler
						// appends the page.
						mHandler.sendMessage(msg);
						DialogManager.getInstance().cancelDialog();
						redpackage_list.onFootLoadingComplete();
						redpackage_list.removeFooterView(footer);
					}else if(statusCode==204){
						if(redPackages.size()>0){
							no_data.setVisibility(View.GONE);
						}else{
							no_data.setVisibility(View.VISIBLE);
						}
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(getActivity(), "没有红包了！");
						redpackage_list.onFootLoadingComplete();
						redpackage_list.removeFooterView(footer);
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(getActivity(), "获取数据失败！");
						redpackage_list.onFootLoadingComplete();
						redpackage_list.removeFooterView(footer);
					}
				}
			});
		} catch (Exception e) {
			DialogManager.getInstance().cancelDialog();
			redpackage_list.onFootLoadingComplete();
			redpackage_list.removeFooterView(footer);
			e.printStackTrace();
		}
	}
	
	public void onResume(){
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	
	public void onPause(){
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	/**
	 * Unregisters from the activity the receiver was registered on. Clearing the field lets a
	 * later initView register a receiver again.
	 */
	public void onDestroy(){
		super.onDestroy();
		if(broadcastReceiver != null){
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	};
	}
