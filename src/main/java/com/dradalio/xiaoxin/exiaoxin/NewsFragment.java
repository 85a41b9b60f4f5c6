/*
 * Shows football news in a pull-to-refresh list, with the newest item in a separate header view
 * above the rows. Three requests (first load with flag -1, refresh for newer items with flag 1,
 * footer load for older items with flag 0) each build a JSON query, call JsonUtil on a new thread
 * and post the result to one Handler, keyed by msg.what 0, 1 and 2. The handler alone changes the
 * shared state: the header item, the list behind the adapter, and the startTime/endTime cursors
 * that the next refresh or load-more request sends. initView has to run before any listener fires,
 * because it creates the list, adapter and header.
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

/**
 * 足球新闻
 * 
 */
public class NewsFragment extends LazyLoadBaseFragment {
	private ImageView no_data;// 没有数据显示
	private CustomListView lv_news;
	private View mainView;
	/**
	 * Backing list shared with the adapter; it holds every item except the one shown in the
	 * header, and it is only changed inside the handler, right before notifyDataSetChanged.
	 */
	private ArrayList<FootBallNews> aFootBallNews;
	private ListFootBallNewsAdapter listFootBallNewsAdapter;
	private View header, footer;
	private ImageView iv_icon;
	private TextView tv_title;
	private String uid = "";
	private String token = "";
	/**
	 * Stays false through the first onResume, so the first resume does not fetch again after
	 * initView has already started a fetch.
	 */
	private boolean flag = false;
	/** 防止一直获取数据 */
	private boolean flagget = false;
	/** 开始时间 */
	private String startTime = "";
	/** 结束时间 */
	private String endTime = "";
	/** 头部对象 */
	private FootBallNews removrefootBallNews;
	/**
	 * Page name reported to MobclickAgent; onPause passes the same text as a literal.
	 */
	private final String mPageName ="NewsFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is registered with AppManager before super.onCreate runs.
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

	/**
	 * uid and token are read once here and captured by every later fetch thread, so new
	 * credentials are not used until the view is built again.
	 */
	private void initView(View rootView, Bundle savedInstanceState) {
		uid = UserPreference.getInstance(getActivity()).getUid();
		token = UserPreference.getInstance(getActivity()).getToken();
		header = getLayoutInflater(savedInstanceState).inflate(
				R.layout.footballheader, null);
		iv_icon = (ImageView) header.findViewById(R.id.iv_icon);
		tv_title = (TextView) header.findViewById(R.id.tv_title);
		no_data = (ImageView) mainView.findViewById(R.id.no_data);
		lv_news = (CustomListView) mainView.findViewById(R.id.lv_news);
		// The header is added before setAdapter, which ListView on older platform versions
		// requires.
		lv_news.addHeaderView(header);
		// An empty placeholder, so a header click and the pId check in onResume have an object
		// before any data arrives.
		removrefootBallNews = new FootBallNews();
		aFootBallNews = new ArrayList<FootBallNews>();
		listFootBallNewsAdapter = new ListFootBallNewsAdapter(getActivity(),
				aFootBallNews);
		lv_news.setAdapter(listFootBallNewsAdapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FootBallNews footBallNews;
				// Position 1 is the header item and the rows start at position 2, so position 5
				// opens aFootBallNews.get(3); positions past the end of the list, such as the
				// footer, are ignored.
				if (position == 1) {
					footBallNews = removrefootBallNews;
				} else if (position - 2 >= aFootBallNews.size()) {
					return;
				} else {
					footBallNews = aFootBallNews.get(position - 2);
				}
				Intent intent = new Intent(getActivity(),
						DetailNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsCode", footBallNews.pId);
				bundle.putString("url", footBallNews.url);
				// The detail screen gets picUrl2, while the header image uses picUrl.
				bundle.putString("picurl", Global.baseURL + footBallNews.picUrl2);
				bundle.putString("title", footBallNews.title);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		lv_news.state = 3;
		setListener();
		getFootBallNews();
	}

	/**
	 * 初始化获取数据
	 */
	protected void getFootBallNews() {
		/** 防止一直获取数据 */
		if (!flagget) {
			// Set before the thread starts and cleared only by handler case 0 or by the failure
			// paths below, so a second initial fetch is dropped while one is running.
			flagget = true;
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					final String url = Global.FootBallApi + "api/v2/searchfootball";
					final JSONObject obj = new JSONObject();
					// 类别：足球新闻
					obj.put("type", "10000085");
					obj.put("flag", "-1");
					// The network call runs off the main thread, and the result goes through the
					// handler so the views are only touched on the thread that owns the handler.
					new Thread() {
						@Override
						public void run() {
							super.run();
							ArrayList<FootBallNews> fArrayList = JsonUtil
									.getFootBallNewsJson(obj.toString(), url,
											uid, token);
							Message msg = handler.obtainMessage();
							msg.what = 0;// 获取数据
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						};
					}.start();
				} catch (Exception e) {
					// Cleared so a later call, for example from onResume, can try again.
					flagget = false;
					lv_news.onRefreshComplete();
					no_data.setVisibility(View.VISIBLE);
					CommonTools.showToast(getActivity(), "获取失败!");
				}
			} else {
				flagget = false;
				lv_news.onRefreshComplete();
				no_data.setVisibility(View.VISIBLE);
				CommonTools.showToast(getActivity(), "网络连接不可用!");
			}
		}
	}

	private void setListener() {
		// 刷新控件获取数据
		lv_news.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					try {
						final String url = Global.FootBallApi
								+ "api/v2/searchfootball";
						final JSONObject obj = new JSONObject();
						// 类别：足球新闻
						obj.put("type", "10000085");
						obj.put("flag", "1");
						// Sends endTime, the createTime of the newest item shown, under the key
						// startTime.
						obj.put("startTime", endTime);
						new Thread() {
							@Override
							public void run() {
								super.run();
								ArrayList<FootBallNews> fArrayList = JsonUtil
										.getFootBallNewsJson(obj.toString(),
												url, uid, token);
								Message msg = handler.obtainMessage();
								msg.what = 1;// 刷新数据
								msg.obj = fArrayList;
								handler.sendMessage(msg);
							};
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
		// 加载更多
		footer = View.inflate(getActivity(), R.layout.footer, null);
		lv_news.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				// The loading footer is only attached once at least 10 items are listed, so a
				// short list never offers load-more.
				if (aFootBallNews.size() >= 10)
					lv_news.addFooterView(footer);
			}
		});
		lv_news.setOnFootLoadingListener(new MyFoodListener());
	}

	// 加载历史新闻
	class MyFoodListener implements CustomListView.OnFootLoadingListener {

		/**
		 * Asks for items older than startTime, the createTime of the oldest item shown, with flag
		 * 0; each failure ends the footer state and removes the footer, so addFoot can attach it
		 * again later.
		 */
		@Override
		public void onFootLoading() {
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				try {
					final String url = Global.FootBallApi
							+ "api/v2/searchfootball";
					final JSONObject obj = new JSONObject();
					// 类别：足球新闻
					obj.put("type", "10000085");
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
							msg.what = 2;// 加载更多
							msg.obj = fArrayList;
							handler.sendMessage(msg);
						};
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

	// 接收消息
	Handler handler = new Handler() {
		// Runs on the looper of the thread that created the Handler field, and is the only place
		// that changes the list, header and time cursors.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 初始化获取数据
				ArrayList<FootBallNews> fNews = (ArrayList<FootBallNews>) msg.obj;
				try {
					lv_news.onRefreshComplete();
					if (fNews == null || fNews.size() == 0) {
						header.setVisibility(View.GONE);
						no_data.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.GONE);
						header.setVisibility(View.VISIBLE);
						tv_title.setText(fNews.get(0).title);
						LoadingImgUtil.loadimgAd(
								Global.baseURL
										+ fNews.get(0).picUrl,
								iv_icon, null, true);
						// The first item sets endTime and the last item sets startTime. For a
						// result A,B,C,D,E: endTime = A.createTime, startTime = E.createTime, the
						// header shows A, and the rows become B..E.
						startTime = fNews.get(fNews.size() - 1).createTime;
						endTime = fNews.get(0).createTime;
						// remove(0) takes the header item out of the result, so it is not also
						// shown as a row.
						removrefootBallNews = fNews.remove(0);
						aFootBallNews.addAll(fNews);
						listFootBallNewsAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}finally{
					// The finally block clears flagget even when updating the views throws, so
					// getFootBallNews is never locked out.
					flagget = false;
				}
				break;
			case 1:// 刷新最新数据
				ArrayList<FootBallNews> ballNews = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onRefreshComplete();
				if (ballNews != null && ballNews.size() != 0) {
					no_data.setVisibility(View.GONE);
					header.setVisibility(View.VISIBLE);
					tv_title.setText(ballNews.get(0).title);
					LoadingImgUtil.loadimgAd(Global.baseURL
							+ ballNews.get(0).picUrl, iv_icon, null, true);
					endTime = ballNews.get(0).createTime;
					// On refresh the old header item returns to the top of the rows, unless its
					// pId is empty (the placeholder). Then the new first item becomes the header
					// and the rest go above it. Header A with rows B..E, refreshed with X,Y, gives
					// header X and rows Y,A,B..E.
					if (removrefootBallNews != null
							&& !"".equals(removrefootBallNews.pId))
						aFootBallNews.add(0, removrefootBallNews);
					removrefootBallNews = ballNews.remove(0);
					aFootBallNews.addAll(0, ballNews);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			case 2:// 加载更多
				ArrayList<FootBallNews> ballNews2 = (ArrayList<FootBallNews>) msg.obj;
				lv_news.onFootLoadingComplete();
				// The footer is removed after every load-more result; addFoot attaches it again
				// when the list asks for it.
				lv_news.removeFooterView(footer);
				if (ballNews2 != null && ballNews2.size() != 0) {
					// Only startTime moves back here; endTime keeps marking the newest item for
					// the next refresh.
					startTime = ballNews2.get(ballNews2.size() - 1).createTime;
					aFootBallNews.addAll(ballNews2);
					listFootBallNewsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Left empty because this fragment starts its fetch from initView, not when it becomes
	 * visible.
	 */
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void stateUpdate() {
		// A pending refresh is only completed when the list reports exactly one header view.
		if(lv_news!=null&&lv_news.getHeaderViewsCount()==1){//防止出现下拉状态，重新进入页面显示没有完毕
			lv_news.onRefreshComplete();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Ends any refresh indicator left from before the pause.
		lv_news.onRefreshComplete();
		// On later resumes, fetches again only while the header item still has no pId, which means
		// no initial data has arrived yet.
		if (flag) {
			if (removrefootBallNews != null
					&& (removrefootBallNews.pId == null || "".equals(removrefootBallNews.pId))) {
				getFootBallNews();
			}
		}
		flag = true;
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("NewsFragment"); 
		super.onPause();
	}
}
