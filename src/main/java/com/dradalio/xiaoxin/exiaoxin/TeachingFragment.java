/*
 * Shows a pull-to-refresh list of football news in which the first item of each fetched batch
 * fills a header view and the rest fill the adapter-backed list. getFootBallNews, the refresh
 * listener and MyFoodListener each build a JSON request that differs in flag and time bound, fetch
 * it on a new thread through JsonUtil, and post the result to handler with what set to 0, 1 or 2.
 * handler updates the header, the list and the startTime/endTime bounds that later refresh and
 * load-more requests send. initView must run first, since it creates the views, list and adapter
 * the others share.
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

public class TeachingFragment extends LazyLoadBaseFragment {

	private View mainView;

	private View header;

	private CustomListView lv_news;// 足球新闻列表
	private View footer;

	private ImageView no_data;// 没有数据

	private String uid = "";
	private String token = "";

	/**
	 * Holds the news shown in the header, kept out of aFootBallNews; a tap on list position 1
	 * opens it, and on refresh it is pushed back into the list when its pId is non-empty.
	 */
	private FootBallNews removrefootBallNews;// 头部显示的新闻

	private ArrayList<FootBallNews> aFootBallNews;

	private ListFootBallNewsAdapter listFootBallNewsAdapter;

	/**
	 * Stays false through the first onResume, so only later resumes may retry the initial load.
	 */
	private boolean flag = false;
	/**
	 * Set while an initial load is in flight so getFootBallNews ignores repeated calls; it is
	 * cleared on every failure path and in handler case 0.
	 */
	private boolean flagget = false;
	/**
	 * startTime holds the createTime of the last list item and is sent as endTime by load-more;
	 * endTime holds the newest header item's createTime and is sent as startTime by refresh.
	 */
	private String startTime = "";
	private String endTime = "";

	private ImageView iv_icon;
	private TextView tv_title;
	private final String mPageName = "TeachingFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.footballnews, null);
		initView(mainView, savedInstanceState);
		return mainView;
	}

	private void initView(View rootView, Bundle savedInstanceState) {
		uid = UserPreference.getInstance(getActivity()).getUid();
		token = UserPreference.getInstance(getActivity()).getToken();
		header = getLayoutInflater(savedInstanceState).inflate(
				R.layout.footballheader, null);
		/** 头部的内容 **/
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_title = (TextView) header.findViewById(R.id.tv_title);

		no_data = (ImageView) mainView.findViewById(R.id.no_data);

		lv_news = ((CustomListView) (mainView.findViewById(R.id.lv_news)));
		lv_news.addHeaderView(header);

		removrefootBallNews = new FootBallNews();
		aFootBallNews = new ArrayList<FootBallNews>();
		listFootBallNewsAdapter = new ListFootBallNewsAdapter(getActivity(),
				aFootBallNews);

		lv_news.setAdapter(listFootBallNewsAdapter);

		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				FootBallNews footBallNews = null;
				// Position 1 is the header news and positions from 2 map to list index position -
				// 2; anything below 1 or past the list end is ignored, for example position 5 with
				// 3 items gives index 3, which is out of range.
				if (position < 1 || position - 2 >= aFootBallNews.size()) {
					return;
				}
				if (position == 1) {// 如果是头就获取最头的哪个
					footBallNews = removrefootBallNews;
				} else {
					footBallNews = aFootBallNews.get(position - 2);
				}

				Intent intent = new Intent(getActivity(),
						DetailNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsCode", footBallNews.pId);
				bundle.putString("url", footBallNews.url);
				bundle.putString("picurl",
						Global.baseURL + footBallNews.picUrl2);// 新闻图片
				bundle.putString("title", footBallNews.title);

				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		lv_news.state = 3;
		setListener();

		getFootBallNews();// 获取足球新闻

	}

	/****** 获取足球新闻 *****/
	protected void getFootBallNews() {

		// Skips the request while an earlier initial load has not yet reached handler.
		if (flagget == false) {
			flagget = true;
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					// 请求路径
					final String url = Global.FootBallApi
							+ "api/v2/searchfootball";
					// 请求参数
					final JSONObject obj = new JSONObject();
					obj.put("type", "10000086");
					obj.put("flag", "-1");

					// The network call runs off the calling thread, and its result is handed to
					// handler so views are only touched from the handler's thread.
					new Thread() {
						@Override
						public void run() {
							super.run();

							ArrayList<FootBallNews> fArrayList = JsonUtil
									.getFootBallNewsJson(obj.toString(), url,
											uid, token);

							Message msg = handler.obtainMessage();
							msg.what = 0; // 足球新闻
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						}
					}.start();

				} catch (Exception e) {
					// On a request-building error or no network, the refresh spinner is stopped
					// and the empty-state image is shown, because no message will reach handler.
					flagget = false;
					lv_news.onRefreshComplete();
					no_data.setVisibility(View.VISIBLE);// 设置没有数据
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			} else {
				flagget = false;
				lv_news.onRefreshComplete();
				no_data.setVisibility(View.VISIBLE);// 设置没有数据
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}

	}

	/**
	 * Receives fetched lists: case 0 is the initial load, case 1 is pull-to-refresh, and case 2 is
	 * load-more at the bottom.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0: // 获取当前的新闻
				ArrayList<FootBallNews> fNews = (ArrayList<FootBallNews>) msg.obj;
				try {
					lv_news.onRefreshComplete();
					if (fNews != null && fNews.size() != 0) {
						no_data.setVisibility(View.GONE);// 隐藏没有数据

						header.setVisibility(View.VISIBLE);

						tv_title.setText(fNews.get(0).title);
						LoadingImgUtil.loadimgAd(
								Global.baseURL + fNews.get(0).picUrl, iv_icon,
								null, true);

						// Example: a batch with createTimes t1..t5 puts the t1 item in the header
						// and t2..t5 in the list, giving startTime = t5 and endTime = t1.
						startTime = fNews.get(fNews.size() - 1).createTime;
						endTime = fNews.get(0).createTime;

						// The header item is taken out of the batch before appending, so it does
						// not also appear as a list row.
						removrefootBallNews = fNews.remove(0);
						aFootBallNews.addAll(fNews);
						listFootBallNewsAdapter.notifyDataSetChanged();
					} else {
						header.setVisibility(View.GONE);
						no_data.setVisibility(View.VISIBLE);// 设置没有数据
					}

				} catch (Exception e) {
				} finally {
					// Runs even if filling the views throws, so a later getFootBallNews call is
					// not blocked.
					flagget = false;

				}

				break;

			case 1: // 下拉刷新获取新闻
				ArrayList<FootBallNews> ballNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onRefreshComplete();
				if (ballNews != null && ballNews.size() != 0) {
					no_data.setVisibility(View.GONE);// 隐藏没有数据
					header.setVisibility(View.VISIBLE);

					tv_title.setText(ballNews.get(0).title);
					LoadingImgUtil.loadimgAd(
							Global.baseURL + ballNews.get(0).picUrl, iv_icon,
							null, true);

					endTime = ballNews.get(0).createTime;

					// The old header news goes back to the top of the list before the newest item
					// replaces it; for example, header H with list [a, b] and a refresh returning
					// [n1, n2] ends with header n1 and list [n2, H, a, b].
					if (removrefootBallNews != null
							&& !"".equals(removrefootBallNews.pId)) {
						aFootBallNews.add(0, removrefootBallNews);
					}
					removrefootBallNews = ballNews.remove(0);

					// startTime is left alone here, because refresh only adds newer items and the
					// oldest bound for load-more stays the same.
					aFootBallNews.addAll(0, ballNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}

				break;
			case 2: // 上拉加载获取新闻
				ArrayList<FootBallNews> loadingBallNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onFootLoadingComplete();
				// The footer is removed whatever the result, so the next scroll to the bottom can
				// add it again.
				lv_news.removeFooterView(footer);
				if (loadingBallNews != null && loadingBallNews.size() != 0) {
					// Advances the load-more bound to the last item received, so the next page
					// starts after it.
					startTime = loadingBallNews.get(loadingBallNews.size() - 1).createTime; // 最后一条滚动消息结束时间

					aFootBallNews.addAll(loadingBallNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Loads older news when the list reaches its bottom, sending flag 0 with the current startTime
	 * as the request's endTime.
	 */
	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					final String url = Global.FootBallApi
							+ "api/v2/searchfootball";
					// 请求参数
					final JSONObject obj = new JSONObject();
					obj.put("type", "10000086");
					obj.put("flag", "0");
					obj.put("endTime", startTime);

					new Thread() {
						@Override
						public void run() {
							super.run();

							ArrayList<FootBallNews> fArrayList = JsonUtil
									.getFootBallNewsJson(obj.toString(), url,
											uid, token);

							Message msg = handler.obtainMessage();
							msg.what = 2; // 上拉加载
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						}
					}.start();

				} catch (Exception e) {
					lv_news.onFootLoadingComplete();
					lv_news.removeFooterView(footer);
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			} else {
				lv_news.onFootLoadingComplete();
				lv_news.removeFooterView(footer);
				CommonTools.showToast(getActivity(), "网络连接不可用!");

			}
		}
	}

	private void setListener() {

		lv_news.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					try {
						// 请求路径
						final String url = Global.FootBallApi
								+ "api/v2/searchfootball";
						// 请求参数
						final JSONObject obj = new JSONObject();
						obj.put("type", "10000086");
						obj.put("flag", "1");
						// Asks only for items newer than the current header news, using flag 1.
						obj.put("startTime", endTime);

						new Thread() {
							@Override
							public void run() {
								super.run();

								ArrayList<FootBallNews> fArrayList = JsonUtil
										.getFootBallNewsJson(obj.toString(),
												url, uid, token);

								Message msg = handler.obtainMessage();
								msg.what = 1; // 下拉刷新
								msg.obj = fArrayList;
								handler.sendMessage(msg);
							}
						}.start();

					} catch (Exception e) {
						lv_news.onRefreshComplete();
						CommonTools.showToast(getActivity(), "获取失败!");
					}
				} else {
					lv_news.onRefreshComplete();
					CommonTools.showToast(getActivity(), "网络连接不可用!");
				}
			}
		});

		// 滑动到底部的时候的监听
		footer = View.inflate(getActivity(), R.layout.footer, null);
		lv_news.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// The loading footer is only added once the list holds at least 10 items, so a
				// short list never triggers load-more.
				if (aFootBallNews.size() >= 10) {
					lv_news.addFooterView(footer);
				}
			}

		});

		lv_news.setOnFootLoadingListener(new MyFoodListener());// 添加滚动到底部的监听
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);// 统计页面
		lv_news.onRefreshComplete();
		// Retries the initial load on a later resume only if the header news has no pId, that is,
		// when no batch has filled it yet.
		if (flag && removrefootBallNews != null
				&& (removrefootBallNews.pId == null || "".equals(removrefootBallNews.pId))) {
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
	protected void lazyLoad() {

	}

	@Override
	public void stateUpdate() {
		// Ends the refresh state only when the list has exactly one header view.
		if (lv_news!=null&&lv_news.getHeaderViewsCount() ==1) {
			lv_news.onRefreshComplete();
		}
	}

}
