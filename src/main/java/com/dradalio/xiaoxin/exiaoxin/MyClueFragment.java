/*
 * A fragment that lists clues from the user's searchMissingSafe endpoint, loads them once when it
 * is first shown, and then pages in both directions. The first page is fetched on a background
 * thread and handed to a Handler for display. Pull-to-refresh posts flag "1" with maxcode and
 * prepends newer entries. Footer loading posts flag "0" with mincode and appends older ones.
 * lostChildren backs the adapter, and maxcode/mincode hold the codes at its head and tail, so each
 * paging request relies on earlier responses having set them.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.MyClueAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.Clue;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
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

public class MyClueFragment extends LazyLoadBaseFragment {
	ArrayList<Clue> lostChildren;
	CustomListView listView;
	MyClueAdapter clueAdapter;
	String userId;
	View view;
	private View footer;
	private LinearLayout bar;
	private TextView nodata;
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private final String mPageName = "MyClueFragment";
	/**
	 * Both stay 0 until the first non-empty response arrives, so a refresh or footer load before
	 * then sends index 0.
	 */
	private int mincode = 0, maxcode = 0;

	public MyClueFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		// Only the first call inflates and wires the view. Later calls return the cached view, so
		// findViewById, initView and lazyLoad run once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_myclue, container, false);
			findViewById();
			initView();
			isPrepared = true;
			// isPrepared is set just before this call so the guard can pass. The load still starts
			// only if the inherited isVisible flag is already true.
			lazyLoad();
		}
		// 缓存的view需要判断是否已经被加载过parent，
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	protected void lazyLoad() {
		// Loads at most once. mHasLoadedOnce is set as soon as the thread starts, not when it
		// finishes, so a failed first load is not retried through this path.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getLostChildern();
		mHasLoadedOnce = true;
	}
	protected void findViewById() {
		listView = (CustomListView) view.findViewById(R.id.list);
		bar = (LinearLayout) view.findViewById(R.id.bar);
		nodata = (TextView) view.findViewById(R.id.nodata);
	}

	protected void initView() {
		lostChildren = new ArrayList<Clue>();
		clueAdapter = new MyClueAdapter(getActivity(), lostChildren);
		// Read once here. The uid goes into every URL and request body, so a later change to the
		// stored uid is not picked up while this view is reused.
		userId = UserPreference.getInstance(getActivity()).getUid();
		listView.setOnFootLoadingListener(new MyFoodListener());
		listView.setAdapter(clueAdapter);
		setListener();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage runs there. That is why it can touch the list, the nodata text and the bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			ArrayList<Clue> clues = (ArrayList<Clue>) msg.obj;
			// A null obj, which comes from sendEmptyMessage(0) on an exception or with no network,
			// takes the same branch as an empty list: the nodata text is shown. The progress bar
			// is hidden in every case.
			if (clues != null && clues.size() != 0) {
				lostChildren.addAll(0, clues);
				// Codes are strings parsed as ints. If the list holds codes 57 down to 48 after
				// the insert, maxcode becomes 57 and mincode 48. A non-numeric code makes parseInt
				// throw here.
				maxcode = Integer.parseInt(lostChildren.get(0).code);
				mincode = Integer.parseInt(lostChildren.get(lostChildren.size() - 1).code);
				clueAdapter.notifyDataSetChanged();
			} else {
				nodata.setVisibility(View.VISIBLE);
			}
			bar.setVisibility(View.GONE);
		}
	};

	/**
	 * JsonUtil.getLostClues runs synchronously on the worker thread. Only this request sends flag
	 * "-1" with an empty index, unlike refresh (1, maxcode) and footer loading (0, mincode).
	 */
	public void getLostChildern() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
					JSONObject obj = new JSONObject();
					try {
						obj.put("flag", "-1");
						obj.put("index", "");
						obj.put("userId", userId);
						obj.put("type", "2");
						obj.put("me", "0");
						obj.put("pid", "10");
						obj.put("provinceId", "");
						obj.put("cityId", "");
						obj.put("areaId", "");
						ArrayList<Clue> clues = JsonUtil.getLostClues(obj.toString(), url, UserPreference
								.getInstance(getActivity()).getToken(), UserPreference.getInstance(getActivity())
								.getUid());
						Message msg = handler.obtainMessage();
						msg.obj = clues;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}

				}

			}.start();
		} else {
			// With no network the handler is still signalled, so the progress bar is hidden and
			// nodata appears.
			listView.onFootLoadingComplete();
			handler.sendEmptyMessage(0);
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_LONG).show();
			}
		}
	}
	private void setListener() {
		listView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
					// These headers are set on the shared client from AsyncHttpClientTools, not on
					// this request. They carry into later requests made with that client, and each
					// refresh sets them again from the current token and uid.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
					JSONObject obj = new JSONObject();
					try {
						obj.put("flag", "1");
						obj.put("index", maxcode);
						obj.put("userId", userId);
						obj.put("type", "2");
						obj.put("me", "0");
						obj.put("pid", "10");
						obj.put("provinceId", "");
						obj.put("cityId", "");
						obj.put("areaId", "");
						// The host header goes only with this request, on top of the client-wide
						// AccessToken and Uid headers.
						Header[] headers = { new BasicHeader("host", "backend.example") };
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.post(getActivity(), url, headers, new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
											@Override
											@Deprecated
											public void onFailure(int statusCode, Header[] headers, Throwable error,
													String content) {
												// The toast is wrapped in try because getActivity()
												// may return null once the fragment is detached. The
												// refresh is completed either way.
												super.onFailure(statusCode, headers, error, content);
												try {
													Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
												} catch (Exception e) {
												}
												listView.onRefreshComplete();
											}

											@Override
											@Deprecated
											public void onSuccess(int statusCode, Header[] headers, String content) {
												super.onSuccess(statusCode, headers, content);
												if (statusCode == 200) {
													// A null or empty parse result leaves the list and
													// both codes unchanged. The adapter is still
													// notified when it exists.
													ArrayList<Clue> Children = JsonUtil.getLostClue(content);
													if (Children != null && Children.size() > 0) {
														// Newer entries go to the front. maxcode moves, and
														// mincode is taken from the oldest entry at the tail.
														lostChildren.addAll(0, Children);
														maxcode = Integer.parseInt(lostChildren.get(0).code);
														mincode = Integer.parseInt(lostChildren.get(lostChildren.size() - 1).code);
													}
													if (clueAdapter != null) {
														clueAdapter.notifyDataSetChanged();
													}
												} else if (getActivity() != null) {
													Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG)
															.show();
												}
												// Runs for every status code, so the refresh header
												// is always reset after a reply.
												listView.onRefreshComplete();
											}
										});
					} catch (JSONException e) {
						// Only building the JSON or the StringEntity can throw here. The request
						// is never sent, so the refresh must be ended by hand.
						e.printStackTrace();
						listView.onRefreshComplete();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						listView.onRefreshComplete();
					}
				} else {
					// Without network, any footer load is also ended and the footer removed before
					// the refresh completes.
					listView.onFootLoadingComplete();
					listView.removeFooterView(footer);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_LONG).show();
					}
					listView.onRefreshComplete();
				}

			}
		});
		footer = View.inflate(getActivity(), R.layout.footer, null);
		listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// With fewer than 10 entries the footer view is not added.
				if (lostChildren.size() >= 10) {
					listView.addFooterView(footer);
				}
			}
		});
		listView.setOnFootLoadingListener(new MyFoodListener());
	}
	/**
	 * Loads older entries by posting flag "0" with mincode and appending the results at the tail
	 * of lostChildren.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				String url = Global.UrlApi + "api/v2/users/" + userId + "/searchMissingSafe";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
				.addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
				JSONObject obj = new JSONObject();
				try {
					obj.put("flag", "0");
					obj.put("index", mincode);
					obj.put("userId", userId);
					obj.put("type", "2");
					obj.put("me", "0");
					obj.put("pid", "10");
					obj.put("provinceId", "");
					obj.put("cityId", "");
					obj.put("areaId", "");
					Header[] headers = { new BasicHeader("host", "backend.example") };
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.post(getActivity(), url, headers, new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
										@Override
										@Deprecated
										public void onFailure(int statusCode, Header[] headers, Throwable error,
												String content) {
											super.onFailure(statusCode, headers, error, content);
											if (getActivity() != null) {
												Toast.makeText(getActivity(), "无法获取数据!", Toast.LENGTH_LONG).show();
											}
											listView.onFootLoadingComplete();
											listView.removeFooterView(footer);
										}

										@Override
										@Deprecated
										public void onSuccess(int statusCode, Header[] headers, String content) {
											super.onSuccess(statusCode, headers, content);
											if (statusCode == 200) {
												ArrayList<Clue> Children = JsonUtil.getLostClue(content);
												if (Children != null && Children.size() > 0) {
													// Only mincode moves, while maxcode still comes from
													// the head. If the list ends at 48 and the reply
													// holds 47 down to 38, the reply is appended and
													// mincode becomes 38.
													mincode =
															Integer.parseInt(Children.get(Children.size() - 1).code);
													lostChildren.addAll(Children);
													if (clueAdapter != null) {
														clueAdapter.notifyDataSetChanged();
													}
												}
											} else {
												if (getActivity() != null) {
													Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG)
															.show();
												}
												listView.onFootLoadingComplete();
												listView.removeFooterView(footer);
											}
											// Whatever the status or the parse result, footer
											// loading is ended and the footer removed after a
											// successful callback.
											listView.onFootLoadingComplete();
											listView.removeFooterView(footer);
										}
									});
				} catch (JSONException e) {
					// The request was never sent, so footer loading is ended and the footer
					// removed here.
					e.printStackTrace();
					listView.onFootLoadingComplete();
					listView.removeFooterView(footer);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					listView.onFootLoadingComplete();
					listView.removeFooterView(footer);
				}
			} else {
				listView.onFootLoadingComplete();
				listView.removeFooterView(footer);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接不可用!", Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	@Override
	public void onResume() {
		// The Umeng page timing starts and ends under the same mPageName, paired by resume and
		// pause.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	@Override
	public void stateUpdate() {
		// The null check covers calls made before onCreateView has built the list. The refresh is
		// ended only when exactly one header view is present.
		if (listView != null && listView.getHeaderViewsCount() == 1) {
			listView.onRefreshComplete();
		}
	}
}
