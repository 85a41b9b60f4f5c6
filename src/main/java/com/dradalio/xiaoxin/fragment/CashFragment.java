/*
 * Lists the user's red packages of one type, ten at a time, loading the first page lazily and
 * further pages when the list's footer asks for them. getAllRedPackage and getLoadRedPackage both
 * send a GET with the start and end indexes in the path and hand the parsed page to mHandler.
 * mHandler appends the page to redPackages and moves the shared start and end fields on to the
 * next window. Toasts and the no_data view report empty or failed replies, and onResume and
 * onPause tell the analytics agent when the page is shown.
 */
package com.dradalio.xiaoxin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.RedPackageAdapter;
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

public class CashFragment extends LazyLoadBaseFragment {
	View mainView;
	CustomListView redpackage_list;
	RedPackageAdapter redPackageAdapter;
	ArrayList<RedPackage> redPackages;
	TextView no_data;
	View footer;
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private final String mPageName = "CashFragment";
	/**
	 * Index window of the next page to request; 0 and 9 ask for the first ten items, and mHandler
	 * moves both by 10 after each non-empty page.
	 */
	int start =0;
	int end = 9;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());	
		// The view is built once and cached in mainView, so a rebuilt fragment view keeps the
		// loaded pages and paging position without a new request.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.cash_fragment, null);
			initView(mainView, savedInstanceState);
			findViewById();
			// findViewById must come first, because initView sets the adapter on redpackage_list.
			initView();
			isPrepared = true;
			lazyLoad();
			// setListener runs after the first request has been sent but before its callback can
			// run; it inflates footer, which the callbacks later remove from the list.
			setListener();
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}
	private void initView(){
		redPackages = new ArrayList<RedPackage>();
		redPackageAdapter = new RedPackageAdapter(redPackages, getActivity(), 0);
		redpackage_list.setAdapter(redPackageAdapter);
		redpackage_list.state = 5;
		redpackage_list.changeHeadViewOfState();
	}
	private void findViewById(){
		redpackage_list = (CustomListView) mainView.findViewById(R.id.redpackage_list);
		no_data = (TextView) mainView.findViewById(R.id.no_data);
	}
	


	private void initView(View view, Bundle savedInstanceState) {
	}

	@Override
	protected void lazyLoad() {
		// Runs once: it waits until the view is built and visible, and after the first request it
		// never loads again from here.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The first load always uses the initial window, 0 to 9.
		getAllRedPackage(300001,start,end);

		mHasLoadedOnce = true;

	}

	@Override
	public void stateUpdate() {

	}
	
	
	/*************************************************************************
	 * # 获取所有红包的接口
	 ***********************************************************************/

	Handler mHandler = new Handler() {
		    // The handler runs on the main thread, so redPackages and the adapter change only
		    // there, after the network callback posts the parsed page as message what 1.
		    public void handleMessage(android.os.Message msg) {
		        switch (msg.what) {
		        case 1:
		        	ArrayList<RedPackage> dataArray = (ArrayList<RedPackage>)msg.obj;		
		            // A non-empty page moves the window on by ten, so 0..9 becomes 10..19 for the
		            // next footer load.
		            if (dataArray != null && dataArray.size() > 0) {
		            	redPackages.addAll(dataArray);
		            	redPackageAdapter.notifyDataSetChanged();
		            	if(dataArray.size()>=1){
		            		start+=10;
		            		end+=10;
		            	}else{
		            		start+=dataArray.size();
		            	}
		            }else{
		            	// A null or empty page shows the toast, and shows the empty view only
		            	// when no earlier pages are shown.
		            	if (redPackages.size()>0) {
		            		no_data.setVisibility(View.GONE);
		            	}else {
		            		no_data.setVisibility(View.VISIBLE);
		            	}
		            	CommonTools.showToast(getActivity(), "没有红包了！");
		            	// The dialog is closed here only for empty pages; for a non-empty page the
		            	// success callback has already closed it.
		            	DialogManager.getInstance().cancelDialog();
		            }
		            break;

		        default:
		            break;
		        }

		    };
		};
		
		/**
		 * The parameters shadow the start and end fields, and the caller passes their current
		 * values.
		 */
		private void getAllRedPackage(int package_type,int start,int end){
			// With no network it shows a toast and sends nothing, and since lazyLoad still marks
			// the load as done, this first page is not requested again.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				String urlapi = Global.UrlApi + "api/v2/account/userBonus/"+package_type+"/"+start+"/"+end;
				DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载...").show();
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
						"AccessToken", UserPreference.getInstance(getActivity()).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
						"Uid", UserPreference.getInstance(getActivity()).getUid());
				Header[] headers = { new BasicHeader("Host", "api.campus-app.example") };
				try {
					// A plain GET with no query parameters; the type and window are all in the
					// path.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(
							getActivity(), urlapi, headers, null,
							new AsyncHttpResponseHandler() {
								@Override
								@Deprecated
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										String content) {
									super.onFailure(statusCode, headers, error, content);
									System.out.println("statusCode-----------"+statusCode);
									DialogManager.getInstance().cancelDialog();
									CommonTools.showToast(getActivity(), "获取数据失败！");
								}

								@Override
								@Deprecated
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									
									System.out.println("aaaastatusCode-----------"+statusCode);
									System.out.println("1content----------------"+content);
									// A 200 reply is parsed and posted to mHandler, while the
									// dialog is closed and the footer cleared straight away rather
									// than after the list updates.
									if (statusCode == 200) {
										ArrayList<RedPackage> dataArray = JsonUtil.getRedPackage(content);
										Message message = mHandler.obtainMessage();
									    message.obj = dataArray;
									    message.what = 1;
									    mHandler.sendMessage(message);
									    DialogManager.getInstance().cancelDialog();
									    redpackage_list.onFootLoadingComplete();
										redpackage_list.removeFooterView(footer);
									}else if(statusCode==204){
										if (redPackages.size()>0) {
											no_data.setVisibility(View.GONE);
										}else {
											no_data.setVisibility(View.VISIBLE);
										}
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(getActivity(), "您还没有红包！");
									} else{
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(getActivity(), "获取数据失败！");
									}
								}
							});
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
					e.printStackTrace();
				}
			}else{
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}
	
	
	/**
	 * The footer is built once. The list calls addFoot to show it, and addFoot adds it only when
	 * at least ten items, one full page, are listed.
	 */
	private void setListener() {
		footer = View.inflate(getActivity(), R.layout.footer, null);
		redpackage_list.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			public void addFoot() {
				if (redPackages.size() >= 10) {
					redpackage_list.addFooterView(footer);
				}
			}
		});
		redpackage_list.setOnFootLoadingListener(new MyFoodListener());
	}
	
	/**
	 * Each footer load asks for the window held in the start and end fields, which mHandler has
	 * already moved past the pages on screen.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		public void onFootLoading() {
			getLoadRedPackage(300001, start, end);
		}
	}
	
	/**
	 * The footer-load form of getAllRedPackage shows no loading dialog. Every exit path (no
	 * network, failure, 204, other codes, exception, success) ends the footer's loading state and
	 * removes the footer so the list can trigger another load.
	 */
	private void getLoadRedPackage(int package_type,int start,int end){
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			String urlapi = Global.UrlApi + "api/v2/account/userBonus/"+package_type+"/"+start+"/"+end;
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
					"AccessToken", UserPreference.getInstance(getActivity()).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader(
					"Uid", UserPreference.getInstance(getActivity()).getUid());
			Header[] headers = { new BasicHeader("Host", "api.campus-app.example") };
			try {
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(
						getActivity(), urlapi, headers, null,
						new AsyncHttpResponseHandler() {
							@Override
							@Deprecated
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content) {
								super.onFailure(statusCode, headers, error, content);
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(getActivity(), "获取数据失败！");
								redpackage_list.onFootLoadingComplete();
								redpackage_list.removeFooterView(footer);
							}

							@Override
							@Deprecated
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								if (statusCode == 200) {
									ArrayList<RedPackage> dataArray = JsonUtil.getRedPackage(content);
									Message message = mHandler.obtainMessage();
								    message.obj = dataArray;
								    message.what = 1;
								    mHandler.sendMessage(message);
								    DialogManager.getInstance().cancelDialog();
								    redpackage_list.onFootLoadingComplete();
									redpackage_list.removeFooterView(footer);
								}else if (statusCode==204) {
									if (redPackages.size()>0) {
										no_data.setVisibility(View.GONE);
									}else {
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
		}else{
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			redpackage_list.onFootLoadingComplete();
			redpackage_list.removeFooterView(footer);
		}
	}
	
	/**
	 * onPageStart here and onPageEnd in onPause are called in pairs with the same page name, so
	 * the analytics agent can time how long the page is in front.
	 */
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}


}
