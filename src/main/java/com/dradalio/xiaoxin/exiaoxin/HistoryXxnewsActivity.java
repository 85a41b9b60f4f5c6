/*
 * Shows a school's official news history in a pull-to-refresh list that reads pages from the local
 * database first and uses the news API when the database has nothing to give. Database reads run
 * on background threads and post their result to mHandler. The handler's cases merge each batch
 * into allArrayList, the adapter's backing list, on the main thread. A non-empty first local page
 * triggers a network fetch of items newer than NewestTime, while an empty one triggers a full
 * first fetch instead. Loading more reads the next local page and, when that is empty, asks the
 * server for items older than OldTime; network batches are sorted newest first, shown and saved
 * back to the database.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.HistoryXxNewsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.NewsManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.XxNewsTimePreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校官方消息  历史资讯
 */
public class HistoryXxnewsActivity extends BaseActivity {

	/** 布局*/
	private CustomListView lv_historyxxnews;							//资讯列表

	/**  标题*/
	private HeaderLayout headerLayout;

	/** 数据源*/
	private ArrayList<News> allArrayList;								//历史资讯列表
	/**
	 * Scratch list reused by every load path: the handler cases and each network callback
	 * overwrite it with the latest batch before merging it into allArrayList.
	 */
	private ArrayList<News> arrayList;									//历史资讯网络数据源
	private HistoryXxNewsAdapter historyXxNewsAdapter;					//历史资讯数据适配器
	/**
	 * Time of the newest known item, seeded from XxNewsTimePreference and sent as startTime on
	 * refresh; it moves to the first element of each sorted refreshed batch.
	 */
	private String NewestTime;											//历史资讯最新资讯时间
	/**
	 * Time of the oldest item loaded so far, taken from the last element of each appended batch
	 * and sent as endTime when asking the server for older items; it stays null until a first
	 * batch has been appended.
	 */
	private String OldTime;												//历史资讯列表中最旧资讯时间

	/** 局部变量*/
	private int pageNo = 1;					//当前页码
	/**
	 * Page index for the local query; it starts at 1 and is increased after every non-empty
	 * appended batch, local or network, so the next local read asks for the following page.
	 */
	private int pageSize = 10;				//一页加载的资讯数

	/**
	 * Running count of items prepended by pull-to-refresh, added up in getBeforeXxNews and passed
	 * to every local page query together with pageNo and pageSize.
	 */
	private int newdata = 0;				//新增资讯数

	/** url*/
	private JSONArray schoolIdArr;
	private String url;
	/**
	 * Load-more footer view, inflated once in setListener, added when the list asks for a footer
	 * and removed when a load-more finishes.
	 */
	private View footer;

	/**
	 * Read before initView because both the class query and every local news query are scoped by
	 * this user id.
	 */
	private String uid = "";

	private TextView no_data;

	/**
	 * Page name reported to MobclickAgent; onResume and onPause use the same string so page start
	 * and end are paired.
	 */
	private final String mPageName = "HistoryXxnewsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_historyxxnews);

		uid = UserPreference.getInstance(HistoryXxnewsActivity.this).getUid();

		findViewById();
		//进入页面进入消息机制
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Result of the first local page: a non-empty page is sorted, appended and
				// followed by a network refresh for newer items, an empty page means nothing is
				// stored yet so the whole list is fetched from the server, and a null list does
				// nothing.
				case 1://获取本地历史资讯数据
					arrayList = (ArrayList<News>)msg.obj;
					//判断列表中是否有数据
					if(arrayList!=null){
						if(arrayList.size() != 0){
							++pageNo;

							sortNewsByTime(arrayList);
							allArrayList.addAll(arrayList);
							OldTime = arrayList.get(arrayList.size() - 1).newsTime;
							// The rows added above are announced to the adapter before the
							// refresh is requested.
							historyXxNewsAdapter.notifyDataSetChanged();
							getBeforeXxNews();//刷新资讯
						}else{//如果本地没有学校资讯
							//如果本地无，则直接跳转到getFirstXxNews网络获取
							getFirstXxNews();
						}
					}
					break;

				// Result of a load-more database read: unlike case 1 the batch is appended without
				// sorting, and an empty page hands over to the server query for items older than
				// OldTime, which then ends the footer loading itself.
				case 4://加载更多------本地查询获取历史资讯
					arrayList = (ArrayList<News>)msg.obj;
						if(arrayList != null){
							if(arrayList.size() != 0){
								++pageNo;
								allArrayList.addAll(arrayList);
								OldTime = arrayList.get(arrayList.size() - 1).newsTime;
								historyXxNewsAdapter.notifyDataSetChanged();
								lv_historyxxnews.onFootLoadingComplete();
								lv_historyxxnews.removeFooterView(footer);
							}else{
								//如果本地无，则直接跳转到getLastXxNews网络获取
								getLastXxNews();
							}
						}
					break;
					
				// Prepends a batch at index 0 so newer items stay on top, after ending the
				// pull-to-refresh animation.
				case 5://下拉加载------新增消息本地插入成功
					lv_historyxxnews.onRefreshComplete();
					arrayList = (ArrayList<News>)msg.obj;
					allArrayList.addAll(0,arrayList);
					historyXxNewsAdapter.notifyDataSetChanged();
					break;
				// Appends a batch at the bottom and ends the footer loading, as the success path
				// of getLastXxNews does.
				case 6:// 跳转到getLastXxNews网络加载然后填充adapter------加载更多
					arrayList = (ArrayList<News>)msg.obj;
					allArrayList.addAll(arrayList);
					historyXxNewsAdapter.notifyDataSetChanged();
					lv_historyxxnews.onFootLoadingComplete();
					lv_historyxxnews.removeFooterView(footer);
					break;
					
				}
			}
		};
		// Must run after findViewById, since initView dereferences headerLayout and
		// lv_historyxxnews.
		initView();

	}

	@Override
	protected void findViewById() {

		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);

		no_data = (TextView) findViewById(R.id.no_data);
		
		lv_historyxxnews = (CustomListView) findViewById(R.id.lv_historyxxnews);
	}

	@Override
	protected void initView() {
		// Screen width in pixels, used to stretch the header's top bar across the full display.
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP=dm.widthPixels;

		//设置top的LayoutParams
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("历史资讯");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				finish();

			}
		});
		headerLayout.leftButtoClickListener();
		allArrayList = new ArrayList<News>();
		arrayList = new ArrayList<News>();
		//获取最新资讯时间
		NewestTime = XxNewsTimePreference.getInstance(this).getTime();
		historyXxNewsAdapter = new HistoryXxNewsAdapter(this, allArrayList);
		lv_historyxxnews.setAdapter(historyXxNewsAdapter);
		//设置刷新与加载更多监听
		setListener();

		//跳转到资讯详情页
		lv_historyxxnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Adapter positions run one ahead of allArrayList, so position minus one picks the
				// tapped news item.
				News news = allArrayList.get(position - 1);
				Bundle bundle = new Bundle();
				System.out.println("news.url==="+news.url);
				bundle.putString("newsCode", news.newsCode);
				bundle.putString("url", news.url);
				// picUrl2 is joined to Global.baseURL to form the picture address handed to the
				// detail page.
				bundle.putString("picurl", Global.baseURL + news.picUrl2);
				bundle.putString("title", news.newsTitle);
				openActivity(DetailNewsActivity.class, bundle);
			}
		});
		url = Global.UrlApi + "api/v2/schools/searchnews";


		/*******   遍历获取不重复的school id  *********/
		ArrayList<Clazz> classes  = ClazzListManager.getInstance(this).getAllClazzList(uid, "1");
		// Removes repeated school ids in place: for each i, j walks from the end down to i+1 and
		// drops later matches, so a removal never shifts an index still to be checked. E.g. ids
		// A,B,A,C: i=0 removes the A at index 2, leaving A,B,C, and i=1 finds nothing; the first
		// occurrence is always kept.
		for (int i = 0; i < classes.size() - 1; i++) {
			for (int j = classes.size() - 1; j > i; j--) {
				if (classes.get(j).schoolId.equals(classes.get(i).schoolId)) {
					classes.remove(j);
				}
			}
		}

		// The deduplicated ids become the schoolIds array sent with every news request, so this
		// must be filled before the first load starts below.
		schoolIdArr = new JSONArray();
		for (int i = 0 ; i < classes.size() ; i++) {
			schoolIdArr.put(classes.get(i).schoolId);
		}

		// Starts the load chain: this local read leads, through handler case 1, to either a
		// refresh or a first network load.
		getNativeXxNews();
	}



	/**
	 * 从本地数据库获取历史资讯消息
	 */
	private void getNativeXxNews() {
		new Thread(){
			
			public void run() {
				super.run();
				// Reads page pageNo of the stored news of type "2" for this user off the main
				// thread; the list is handed to case 1 instead of being applied here because views
				// may only change on the main thread.
				ArrayList<News> arrayList = NewsManager.getInstance(HistoryXxnewsActivity.this).getPortionXxNewsList(uid , pageNo , pageSize , "2" , newdata);
				
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = arrayList;
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	/**
	 * 从本地数据库获取历史资讯消息    加载更多
	 */
	private void getNativeXxNews2() {
		new Thread(){
			
			public void run() {
				super.run();

				// Same query as getNativeXxNews, but routed to case 4 so the result is appended as
				// load-more data.
				ArrayList<News> arrayList = NewsManager.getInstance(HistoryXxnewsActivity.this).getPortionXxNewsList(uid , pageNo , pageSize , "2" , newdata);
				
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.obj = arrayList;
				mHandler.sendMessage(msg);
			}
		}.start();
		
	}

	/**
	 * 获取历史资讯消息    加载更多
	 */
	private void getLastXxNews() {

		if (NetworkUtils.isNetworkAvailable(HistoryXxnewsActivity.this)) {
			try {
				// 添加请求头
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(HistoryXxnewsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(HistoryXxnewsActivity.this).getUid());

				// flag "0" together with endTime OldTime asks the server for items older than the
				// oldest one shown.
				JSONObject obj = new JSONObject();


				obj.put("newsType", "校信资讯");
				obj.put("schoolIds", schoolIdArr);
				obj.put("flag", "0");//单边查询--向下获取
				obj.put("endTime", OldTime);

				// Each request sends an explicit host header alongside the JSON body.
				Header header[] = { new BasicHeader( "host", "api.newsapp.example") };

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(HistoryXxnewsActivity.this, url, header, new StringEntity( obj.toString(), "utf-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						// Ending footer loading on failure lets the list request another load-more
						// later.
						lv_historyxxnews.onFootLoadingComplete();
						lv_historyxxnews.removeFooterView(footer);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode == 200) {

							arrayList = JsonUtil.getNewsJson(content);

							if (arrayList != null) {
								if (arrayList.size() != 0) {
									// On a non-empty older batch the page count advances, the
									// batch is sorted newest first, appended and saved locally,
									// and OldTime moves to its last (oldest) item so the next
									// request continues below it.
									++pageNo;
									sortNewsByTime(arrayList);
									allArrayList.addAll(arrayList);
									historyXxNewsAdapter.notifyDataSetChanged();
									lv_historyxxnews.onFootLoadingComplete();
									lv_historyxxnews.removeFooterView(footer);
									//存入本地数据库
									NewsManager.getInstance(HistoryXxnewsActivity.this).insertAllXXNews(arrayList, uid, "2");
									//更新OldTime
									OldTime = arrayList.get(arrayList.size() - 1).newsTime;
								}else{
									historyXxNewsAdapter.notifyDataSetChanged();
									lv_historyxxnews.onFootLoadingComplete();
									lv_historyxxnews.removeFooterView(footer);
								}
							}else{
								historyXxNewsAdapter.notifyDataSetChanged();
								lv_historyxxnews.onFootLoadingComplete();
								lv_historyxxnews.removeFooterView(footer);
							}
						} else {
							CommonTools.showToast(HistoryXxnewsActivity.this, R.string.request_failed);
						}
						// Shows the empty-state text when nothing at all has been loaded after
						// this attempt.
						if (allArrayList.size() == 0) {
							no_data.setVisibility(View.VISIBLE);
						}
					}

				});
			} catch (UnsupportedEncodingException e) {
				// Failures while building the request also end footer loading, so the list is not
				// left in its loading state.
				lv_historyxxnews.onFootLoadingComplete();
				lv_historyxxnews.removeFooterView(footer);
				e.printStackTrace();
			} catch (JSONException e) {
				lv_historyxxnews.onFootLoadingComplete();
				lv_historyxxnews.removeFooterView(footer);
				e.printStackTrace();
			} catch (Exception e) {
				lv_historyxxnews.onFootLoadingComplete();
				lv_historyxxnews.removeFooterView(footer);
			}
		}else {
			CommonTools.showToast(HistoryXxnewsActivity.this, R.string.useless_network);
		}
	}

	/**
	 * 从网络获取最新资讯时间之后的资讯（下拉刷新）
	 */
	private void getBeforeXxNews() {

		if (NetworkUtils.isNetworkAvailable(HistoryXxnewsActivity.this)) {
			try {
				// 添加请求头
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(HistoryXxnewsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(HistoryXxnewsActivity.this).getUid());

				JSONObject obj = new JSONObject();
				obj.put("newsType", "校信资讯");
				obj.put("schoolIds", schoolIdArr);
				// flag "1" together with startTime NewestTime asks the server for items newer than
				// the newest known one.
				obj.put("flag", "1");//单边查询--向上获取
				obj.put("startTime", NewestTime);

				Header header[] = { new BasicHeader( "host", "api.newsapp.example") };

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(HistoryXxnewsActivity.this, url, header, new StringEntity( obj.toString(), "utf-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						lv_historyxxnews.onRefreshComplete();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode == 200) {

							arrayList = JsonUtil.getNewsJson(content);

							if (arrayList != null) {

								if (arrayList.size() != 0) {
									// E.g. after two refreshes bringing 3 and then 2 items,
									// newdata is 5, the value then passed with each local page
									// query.
									newdata = newdata + arrayList.size();
									sortNewsByTime(arrayList);
									// After the descending sort, index 0 holds the newest time,
									// which becomes the next startTime.
									NewestTime = arrayList.get(0).newsTime;
									// Inserted at index 0 so the fresh items sit above the
									// existing ones.
									allArrayList.addAll(0, arrayList);
									historyXxNewsAdapter.notifyDataSetChanged();
									//存入本地数据库
									NewsManager.getInstance(HistoryXxnewsActivity.this).insertAllXXNews(arrayList, uid, "2");
								}else{
									historyXxNewsAdapter.notifyDataSetChanged();
								}
							}else{
								historyXxNewsAdapter.notifyDataSetChanged();
							}
						} else {
							CommonTools.showToast(HistoryXxnewsActivity.this, R.string.request_failed);
						}
						// The refresh animation ends on every success path, including non-200
						// replies.
						lv_historyxxnews.onRefreshComplete();
					}
				});
			} catch (UnsupportedEncodingException e) {
				lv_historyxxnews.onRefreshComplete();
				e.printStackTrace();
			} catch (JSONException e) {
				lv_historyxxnews.onRefreshComplete();
				e.printStackTrace();
			} catch (Exception e) {
				lv_historyxxnews.onRefreshComplete();
			}
		} else {
			CommonTools.showToast(HistoryXxnewsActivity.this, R.string.useless_network);
		}
	}
	
	
	

	/**
	 * 首次从网络获取资讯列表
	 */
	protected void getFirstXxNews() {

		if (NetworkUtils.isNetworkAvailable(this)) {
			// A loading dialog covers this first fetch; onFailure, onSuccess and the encoding and
			// JSON catch blocks each cancel it.
			DialogManager.getInstance().createLoadingDialog(HistoryXxnewsActivity.this, "正在加载...").show();
			try {
				// 添加请求头
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(HistoryXxnewsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(HistoryXxnewsActivity.this).getUid());

				JSONObject obj = new JSONObject();
				obj.put("newsType", "校信资讯");
				obj.put("schoolIds", schoolIdArr);
				// flag "-1" sends no time bound; this request is made only when the first local
				// page came back empty.
				obj.put("flag", "-1");

				Header header[] = { new BasicHeader("host", "api.newsapp.example") };

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(HistoryXxnewsActivity.this, url, header, new StringEntity(obj.toString(), "utf-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						DialogManager.getInstance().cancelDialog();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode == 200) {

							arrayList = JsonUtil.getNewsJson(content);

							if (arrayList != null) {
								if (arrayList.size() != 0) {
									++pageNo;
									sortNewsByTime(arrayList);
									allArrayList.addAll(arrayList);
									historyXxNewsAdapter.notifyDataSetChanged();
									//存入本地数据库
									NewsManager.getInstance(HistoryXxnewsActivity.this).insertAllXXNews(arrayList, uid, "2");
									//更新OldTime
									OldTime = arrayList.get(arrayList.size() - 1).newsTime;
								} else {
									// An empty server reply shows the no-data text; a null parse
									// result additionally shows a request-failed toast.
									no_data.setVisibility(View.VISIBLE);
								}
							} else {
								CommonTools.showToast(HistoryXxnewsActivity.this, R.string.request_failed);

								no_data.setVisibility(View.VISIBLE);
							}
						} else {
							CommonTools.showToast(HistoryXxnewsActivity.this, R.string.request_failed);
						}
						DialogManager.getInstance().cancelDialog();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				DialogManager.getInstance().cancelDialog();
			} catch (Exception e) {
			}
		} else {
			CommonTools.showToast(HistoryXxnewsActivity.this, R.string.useless_network);
		}
	}
	

	
	
	/**
	 * 资讯列表监听类
	 */
	private void setListener() {
		// 动态更新资讯
		lv_historyxxnews
		.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			// Pull-to-refresh always goes to the network for items newer than NewestTime.
			@Override
			public void onRefresh() {
				//获取对应时间段的新消息
				getBeforeXxNews();
			}
		});
		//加载更多新闻
		footer  = View.inflate(this, R.layout.footer, null);
		lv_historyxxnews.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				lv_historyxxnews.addFooterView(footer);
				
			}
		});
		lv_historyxxnews
		.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				//从数据库中读取老数据
				//跳转到加载更多消息线程，涉及到网络将写入线程然后调用Hander更新UI
				getNativeXxNews2();
			}
		});
	}	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	
	//按资讯时间降序排序
	public void sortNewsByTime(ArrayList<News> newslist) {

		// Sorts in place, newest first: compare returns rhs.compareTo(lhs), so when lhs.newsTime
		// is the larger string the result is negative and lhs goes first; the order is plain
		// string comparison of newsTime.
		Collections.sort(newslist, new Comparator<News>() {

			@Override
			public int compare(News lhs, News rhs) {
				return rhs.newsTime.compareTo(lhs.newsTime);
			}
		});
	}
}
