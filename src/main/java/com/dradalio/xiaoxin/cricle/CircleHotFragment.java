/*
 * Shows a paged list of hot circles from the server, with pull-to-refresh at the top and load-more
 * at the footer. Every request goes through getHotCircleList, which posts a JSON body on a
 * background thread and sends the parsed list to mHandler as message 1. The handler merges that
 * page into datalist and keeps the last item's groupFlag, createTime and hotNum as the cursor for
 * the next page. The statuscode value, set before a request, tells the handler whether to replace
 * the list (1) or append to it (0). A receiver registered in initView adjusts one item's isCreate
 * flag and groupNum count by one.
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
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 圈子热门--------类
 */
public class CircleHotFragment extends LazyLoadBaseFragment implements
		View.OnClickListener {

	/**
	 * Set once the view tree exists; lazyLoad fetches nothing before this.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private View mainView;
	private CustomListView customListView;
	private CircleNearListviewAdapter adapter;
	private ArrayList<CircleAndTopicModel> datalist;
	private ArrayList<CircleAndTopicModel> nextdatalist;

	/**
	 * Size of the last non-empty page, or 0 after an empty one. The footer and load-more run only
	 * at 10 or more, so a page of 7 items stops further paging.
	 */
	private int itemcount = 10;
	/**
	 * Static, so it holds the title bar of the most recently built instance.
	 */
	public static RelativeLayout new_sarch_layout_title;
	private EditText et_search;
	private RelativeLayout no_data;
	/**
	 * -1 until the first refresh or load-more; 1 means replace, 0 means append. lazyLoad and
	 * stateUpdate leave it unchanged, so they reuse the last mode.
	 */
	private int statuscode = -1;
	private View footer;
	private final String mPageName = "CircleHotFragment";
	/**
	 * Paging cursor, taken from the last item in datalist; empty until the first non-empty page
	 * arrives.
	 */
	private String endTimeStr = "";
	private String groupFlag = "";
	private String hotNumIndex = "";
	/**
	 * The flag of the latest request. The handler uses it to pick the empty-result toast.
	 */
	private String flag1;
	private boolean first = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());

		// Created without a Looper argument inside onCreate, so it runs on the main thread and may
		// touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
					System.out.println("size------------" + nextdatalist.size());

					if (nextdatalist != null && nextdatalist.size() > 0) {
						itemcount = nextdatalist.size();
						// A refresh clears the old rows only when the new page has items. An empty
						// refresh keeps what was shown.
						if (statuscode == 1)
							datalist.clear();
						datalist.addAll(nextdatalist);
						adapter.notifyDataSetChanged();
						// The last item after merging becomes the cursor that onFootLoading sends
						// with the next request.
						groupFlag = datalist.get(datalist.size() - 1).groupFlag;//获取最后一条信息的groupFlag标识
						endTimeStr = datalist.get(datalist.size() - 1).createTime;//获取最后一条信息的时间
						hotNumIndex = datalist.get(datalist.size() - 1).hotNum;//获取最后一条信息的hotNum标识
					} else {
						// Zero stops both the footer and load-more until a later non-empty page
						// sets a new count.
						itemcount = 0;
						// "-1" marks a refresh and "0" marks load-more, so the toast tells "no
						// data" apart from "no more data".
						if (flag1.equals("-1"))// 如果是点的刷新
							toastShow("暂无数据");
						else
							toastShow("已经没有数据了");
					}
					// After load-more, both spinners are finished and the footer is dropped.
					// addFoot re-adds it when the next full page arrives.
					if (statuscode == 0) {
						customListView.onRefreshComplete();
						customListView.onFootLoadingComplete();
						customListView.removeFooterView(footer);
					} else if (statuscode == 1) {// 下拉刷新
						customListView.onRefreshComplete();// 下拉刷新完成
					}

					// Decided after merging. The empty view appears only when datalist itself has
					// no rows.
					if (datalist.size() == 0)// 如果服务端为空，不在显示
						no_data.setVisibility(View.VISIBLE);
					else
						no_data.setVisibility(View.GONE);// 圈子隐藏
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused across onCreateView calls, so setup and the first
		// lazyLoad happen once.
		if (null == mainView) {
			mainView = inflater.inflate(R.layout.circle_near_fragment, null);
			findViewById();
			initView();

			isPrepared = true;
			lazyLoad();
		}

		// The cached view may still be attached to a previous container. It must be detached
		// before it is returned, or adding it again would fail.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	private void findViewById() {
		no_data = (RelativeLayout) findViewByHeaderId(R.id.no_data);
		new_sarch_layout_title = (RelativeLayout) findViewByHeaderId(R.id.new_sarch_layout_title);
		et_search = (EditText) findViewByHeaderId(R.id.et_search);
		new_sarch_layout_title.setVisibility(View.VISIBLE);
		new_sarch_layout_title.setOnClickListener(this);
		et_search.setLongClickable(false);
		et_search.setOnClickListener(this);
		customListView = (CustomListView) findViewByHeaderId(R.id.listview_nearcricle);
	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}

	private void initView() {
		datalist = new ArrayList<CircleAndTopicModel>();
		// The adapter gets this same list instance, so changing datalist and then calling
		// notifyDataSetChanged refreshes the rows.
		adapter = new CircleNearListviewAdapter(datalist, getActivity(), false,
				true, "com.csbjstx.service.circlehot");
		customListView.setAdapter(adapter);
		setListener();

		IntentFilter filter = new IntentFilter(
				"com.csbjstx.service.circlehot");
		// The receiver is registered at most once; onDestroy unregisters it.
		if (receiver == null) {
			receiver = new MyBroadcast();
			getActivity().registerReceiver(receiver, filter);
		}

	}

	/*
	 * 事件触发监听
	 */
	private void setListener() {
		customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				// A refresh is requested only when the list is scrolled to its first row.
				// Otherwise the spinner is just closed.
				if (customListView.getFirstVisiblePosition() == 0) {
					statuscode = 1;
					getHotCircleList("-1", null, "1",null,null);
				} else {
					customListView.onRefreshComplete();
				}
			}
		});

		footer = View.inflate(getActivity(), R.layout.footer, null);
		customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				if (itemcount >= 10)
					customListView.addFooterView(footer);
			}
		});

		customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				if (itemcount >= 10) {
					statuscode = 0;
					// Load-more sends hotNumIndex as index, groupFlag as type and endTimeStr as
					// endTime, all from the last loaded item.
					getHotCircleList("0", hotNumIndex, groupFlag,null,endTimeStr);
				} else {
					customListView.onFootLoadingComplete();// 加载更多完成
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Fetches only when the view is built, the fragment is visible and no earlier lazyLoad has
		// fetched.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getHotCircleList("-1", null, "1",null,null);
		mHasLoadedOnce = true;
	}

	@Override
	public void stateUpdate() {
		// Refetches only when the view exists and the list is still empty.
		if (datalist != null && datalist.size() == 0 && isPrepared) {
			getHotCircleList("-1", null, "1",null,null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search:// 搜索框的头部局
			// Hides the header and tabs held statically by CircleClassFragment when the search box
			// is tapped.
			CircleClassFragment.showSearchHead();
			CircleClassFragment.headerLayout.setVisibility(View.GONE);
			CircleClassFragment.mTabs.setVisibility(View.GONE);
			break;
		}
	}

	// 获取热门圈子列表
	private void getHotCircleList(String flag, String index, String type,
			final  String stratTime,final String endTime) {
		// Offline, all three list states are reset so no spinner or footer is left showing.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			customListView.onFootLoadingComplete();
			customListView.removeFooterView(footer);
			customListView.onRefreshComplete();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			return;
		}

		try {
			final String url = Global.UrlApiCircle + "api/v2/groups/hot";

			final JSONObject obj = new JSONObject();
			// org.json removes a key when put with null. A first-page refresh therefore sends only
			// flag and type, for example flag "-1" and type "1".
			obj.put("flag", flag);// -1是刷新 ，0是加载更多
			obj.put("index", index);
			obj.put("type", type);
			obj.put("stratTime", stratTime);
			obj.put("endTime", endTime);
			// Stored before the thread starts, so the handler sees the flag of the most recent
			// request.
			this.flag1 = flag;
			System.out.println("obj-------------" + obj.toString());
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						String result = JsonUtil.jsonDataPost(obj.toString(),
								url,
								UserPreference.getInstance(getActivity())
										.getUid(),
								UserPreference.getInstance(getActivity())
										.getToken());

						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						// The parsed list goes back as message 1, so merging into datalist happens
						// on the handler's thread, not this worker.
						msg.obj = JsonUtil.getCircleAndTopicModelList(result);
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						// On failure, the list is reset through the handler because views must be
						// changed on the main thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								customListView.onFootLoadingComplete();
								customListView.removeFooterView(footer);
								customListView.onRefreshComplete();
							}
						});
					}
				}
			}.start();
		} catch (Exception e) {
			customListView.onFootLoadingComplete();
			customListView.removeFooterView(footer);
			customListView.onRefreshComplete();
			e.printStackTrace();
		}

	}

	MyBroadcast receiver;

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.csbjstx.service.circlehot")) {
				int position = intent.getIntExtra("position", -1);
				// Ignores missing or out-of-range positions; -1 is the default when the extra is
				// absent.
				if (position >= 0 && position < datalist.size()) {
					int flag = intent.getIntExtra("flag", -1);
					// A flag of 1 clears isCreate and lowers groupNum by one, so "12" becomes
					// "11". Any other value, or a missing flag, sets isCreate and raises the count
					// by one.
					if (flag != -1) {
						if (flag == 1) {
							datalist.get(position).isCreate = false;
							datalist.get(position).groupNum = (Integer
									.parseInt(datalist.get(position).groupNum) - 1)
									+ "";
						} else {
							datalist.get(position).isCreate = true;
							datalist.get(position).groupNum = (Integer
									.parseInt(datalist.get(position).groupNum) + 1)
									+ "";
						}
					} else {
						datalist.get(position).isCreate = true;
						datalist.get(position).groupNum = (Integer
								.parseInt(datalist.get(position).groupNum) + 1)
								+ "";
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters and clears the receiver, so a second onDestroy call does nothing.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		System.out.println("onResume------------------");
		// Each resume reloads the first page in replace mode, whatever lazyLoad has already done.
		statuscode = 1;
		getHotCircleList("-1", null, "1",null,null);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

}
