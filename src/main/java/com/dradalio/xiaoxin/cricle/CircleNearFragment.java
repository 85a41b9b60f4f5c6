/*
 * Lists groups near the device: when the page is first shown, one Baidu location fix is taken,
 * then a background thread posts the coordinates to the groups/near API and hands the parsed list
 * to mHandler, which fills datalist and refreshes the adapter on the main thread. Pull-to-refresh
 * locates again and replaces the list, and scrolling to the footer requests a further page and
 * appends it. statuscode records which of these is pending so the handler knows which loading
 * indicator to finish. A broadcast receiver adjusts one row's membership flag and member count
 * when another screen reports a change.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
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

public class CircleNearFragment extends LazyLoadBaseFragment implements View.OnClickListener {

	private View mainView;
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private CustomListView customListView;
	/**
	 * Size of the last non-empty batch, or 0 after an empty one; a value of 10 or more is taken to
	 * mean another page may exist, and starting at 10 lets the first scroll to the bottom add the
	 * footer.
	 */
	private int itemcount = 10;
	private ArrayList<CircleAndTopicModel> datalist;
	private ArrayList<CircleAndTopicModel> nextdatalist;
	private CircleNearListviewAdapter adapter;
	// 自定义的脚部布局
	private View footer;
	private ProgressBar progressBar;
	public static RelativeLayout new_sarch_layout_title;// 标题布局
	private EditText et_search;// 搜索框
	/**
	 * -1 before any refresh or paging, 1 while a pull-to-refresh is pending (the next batch
	 * replaces the list), 0 while a footer page is pending (the batch is appended and the footer
	 * removed).
	 */
	private int statuscode = -1;
	private RelativeLayout no_data;// 无数据
	private final String mPageName = "CircleNearFragment";// 统计时用的页面名称

	/*
	 * 附近
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LatLng myLocation = null;// 我的位置
	private LocationClient mLocClient;
	/**
	 * Lets the listener act on one fix per start; pull-to-refresh sets it back to true before
	 * locating again.
	 */
	boolean isFirstLoc = true;// 是否第一次定位

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());

		// Created in onCreate on the main thread, so the location callback and the network thread
		// both route their results here before views are touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:// 定位完成，获取附近群列表
					// What 1 comes from the location listener once myLocation is stored; flag "-1"
					// asks for the first page within radius 500.
					getNearCircleList("-1", "10", "500");

					break;
				case 2:// 该位置范围内的群列表接口
					progressBar.setVisibility(View.GONE);
					// 将数据显示到listview中
					nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;

					// A null or empty result sets itemcount to 0 so no footer is added; flag1
					// decides whether the toast reports an empty first load or an exhausted next
					// page.
					if (nextdatalist != null && nextdatalist.size() > 0) {
						itemcount = nextdatalist.size();

						// Only a refresh clears the list; with statuscode -1 or 0 the batch is
						// appended.
						if (statuscode == 1) {
							datalist.clear();
						}
						datalist.addAll(nextdatalist);
						adapter.notifyDataSetChanged();

					} else {
						itemcount = 0;
						if (flag1.equals("-1")) {
							toastShow("暂无数据");
						} else {
							toastShow("已经没有数据了");

						}
					}
					// Ends whichever indicator the pending action started; for a footer load the
					// footer is detached, and addFoot re-adds it only while itemcount is at least
					// 10.
					if (statuscode == 0) {
						customListView.onRefreshComplete();
						customListView.onFootLoadingComplete();
						customListView.removeFooterView(footer);

					} else if (statuscode == 1) {
						customListView.onRefreshComplete();

					}

					if (datalist.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
					}

					break;

				default:
					break;
				}

			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached so the list and its data survive view recreation; setup and
		// lazyLoad run only the first time.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.circle_near_fragment, null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}
		// A cached view may still be attached to its former container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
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
		progressBar = (ProgressBar) findViewByHeaderId(R.id.probar);
	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}

	private void initView() {
		datalist = new ArrayList<CircleAndTopicModel>();
		// The adapter shares datalist, so rows change by editing that list and calling
		// notifyDataSetChanged; the action string matches the receiver's filter.
		adapter = new CircleNearListviewAdapter(datalist, getActivity(), true,
				true, "com.csbjstx.service.circlenear");
		customListView.setAdapter(adapter);
		setListener();
		// 动态注册广播
		IntentFilter filter = new IntentFilter("com.csbjstx.service.circlenear");
		// The null check keeps a single registration; onDestroy unregisters it and resets receiver
		// to null.
		if (receiver == null) {
			receiver = new MyBroadcast();
			getActivity().registerReceiver(receiver, filter);
		}

	}

	@Override
	protected void lazyLoad() {

		// Proceeds only when the views exist, the page is visible and nothing has loaded yet, so
		// location starts once this way; later reloads come from pull-to-refresh or stateUpdate.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {

			return;
		}

		// 开始定位，初始化
		initLocation();

		mHasLoadedOnce = true;
	}

	private void setListener() {
		// 下拉刷新
		customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				statuscode = 1;
				isFirstLoc = true;
				// 开始定位
				initLocation();

			}
		});

		footer = View.inflate(getActivity(), R.layout.footer, null);
		// 自动添加脚部局
		customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				// Example: a last batch of 7 gives itemcount 7, so no footer is added and the
				// footer-loading callback completes at once.
				if (itemcount >= 10) {
					customListView.addFooterView(footer);
				}

			}
		});
		// 自动加载
		customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				if (itemcount >= 10) {
					statuscode = 0;
					// Flag "0" requests the following page; the same index and radius strings are
					// sent as for the first page.
					getNearCircleList("0", "10", "500");
				} else {
					customListView.onFootLoadingComplete();
				}

			}
		});

	}

	// 暴露接口，供外部调用
	@Override
	public void stateUpdate() {

		// Retries only when nothing is listed yet and the views exist: a stored position is
		// reused, otherwise location starts again.
		if (datalist != null && datalist.size() == 0 && isPrepared) {
			if (myLocation != null) {// 获取位置成功，直接获取附近群列表
				getNearCircleList("-1", "10", "500");
			} else {// 第一次定位失败，重新定位一次
				initLocation();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.et_search:
			// Opens search by showing the parent's search header and hiding its header and tabs
			// through static members of CircleClassFragment.
			CircleClassFragment.showSearchHead();
			CircleClassFragment.headerLayout.setVisibility(View.GONE);
			CircleClassFragment.mTabs.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	private String flag1;
	/**
	 * Set by the first request, so the centred progress bar appears only on the first load; later
	 * loads rely on the list's own indicators.
	 */
	private boolean first = false;// 是否已显示过加载进度条

	// 该位置范围内的群列表接口
	private void getNearCircleList(final String flag, String index,
			String radius) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				if (!first) {
					progressBar.setVisibility(View.VISIBLE);

				}
				first = true;
				final String url = Global.UrlApiCircle + "api/v2/groups/near";
				final JSONObject obj = new JSONObject();
				// Expects myLocation from the location listener; coordinates go as strings in the
				// bd09ll system chosen in initLocation.
				obj.put("slat", myLocation.latitude + "");
				obj.put("slng", myLocation.longitude + "");
				obj.put("radius", radius);
				obj.put("flag", flag);
				obj.put("index", index);

				// Kept so the handler can pick its empty-result message.
				flag1 = flag;

				// The POST blocks, so it runs off the main thread with the user's uid and token,
				// and the parsed list returns to the handler as what 2.
				Thread thread = new Thread() {
					@Override
					public void run() {
						super.run();

						String result;
						try {
							result = JsonUtil.jsonDataPost(obj.toString(),
									url, UserPreference.getInstance(
											getActivity()).getUid(),
									UserPreference.getInstance(
											getActivity()).getToken());

							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.obj = JsonUtil
									.getCircleAndTopicModelList(result);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Views may be touched only on the main thread, so the failure cleanup
							// is posted to mHandler.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
									if (statuscode == 0) {
										customListView.onFootLoadingComplete();
										customListView.removeFooterView(footer);
									} else if (statuscode == 1) {
										customListView.onRefreshComplete();
									}
								}
							});
						}

					}
				};

				thread.start();

			} catch (Exception e) {
				// Reached when building the request fails; the pending indicator is finished and
				// no thread starts.
				if (statuscode == 0) {
					customListView.onFootLoadingComplete();
					customListView.removeFooterView(footer);
				} else if (statuscode == 1) {
					customListView.onRefreshComplete();
				}
				e.printStackTrace();
			}
		} else {
			if (statuscode == 0) {
				customListView.onFootLoadingComplete();
				customListView.removeFooterView(footer);
			} else if (statuscode == 1) {
				customListView.onRefreshComplete();
			}
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}

	}

	private void initLocation() {

		// 定位初始化
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度

		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

		// Client, listener and options are set up once; later calls only restart the client, which
		// the listener stops after the first accepted fix.
		if (mLocClient == null) {
			mLocClient = new LocationClient(getActivity());
			mLocClient.registerLocationListener(myListener);
			mLocClient.setLocOption(option);

		}
		mLocClient.start();// 开始定位

	}

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			location.getAddrStr();
			// 只定位一次
			if (isFirstLoc) {
				isFirstLoc = false;
				mLocClient.stop();// 定位到了就停止，下拉刷新时再开始
				myLocation = new LatLng(location.getLatitude(),
						location.getLongitude());

				// The adapter receives the same position before the list request is queued.
				adapter.setLatLng(myLocation);

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				mHandler.sendMessage(msg);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	// 取消动态注册
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		// 停止定位，不再把位置交给已销毁的碎片
		if (mLocClient != null) {
			// The listener is removed before stopping, so a late fix never reaches this fragment.
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
	}

	@Override
	public void onResume() {
		// Umeng page tracking: onPageStart here must pair with onPageEnd in onPause under the same
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	MyBroadcast receiver;

	// 接受广播
	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.csbjstx.service.circlenear")) {
				int position = intent.getIntExtra("position", -1);
				// The position indexes datalist; values outside it, including the -1 default, are
				// ignored.
				if (position >= 0 && position < datalist.size()) {
					int flag = intent.getIntExtra("flag", -1);

					// Flag 1 means the group was left or dissolved: isCreate becomes false and the
					// count drops by one, e.g. "12" becomes "11"; any other flag, including a
					// missing one, sets isCreate and adds one.
					if (flag != -1 && flag == 1) {// 解散群或退群

						datalist.get(position).isCreate = false;
						datalist.get(position).groupNum = (Integer.parseInt(datalist
								.get(position).groupNum) - 1) + "";
					} else {
						datalist.get(position).isCreate = true;
						datalist.get(position).groupNum = (Integer.parseInt(datalist
								.get(position).groupNum) + 1) + "";
					}

					adapter.notifyDataSetChanged();

				}

			}

		}
	}

}
