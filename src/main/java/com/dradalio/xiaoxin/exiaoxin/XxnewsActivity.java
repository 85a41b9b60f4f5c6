/*
 * Shows school news grouped by day. Cached items are read from the local database on a worker
 * thread and handed to the main thread through a Handler, which chooses an incremental request
 * (cache not empty, using the saved timestamp) or a full request. The POST to the news search
 * endpoint sends the user's distinct school ids. Returned items are prepended to the flat list,
 * regrouped into the adapter's backing list and written to the database, and a newer time may be
 * saved for the next incremental request. Without network or on failure only cached items are
 * shown, and a long press deletes a whole day's group.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListNewsAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.NewsManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.model.OutNews;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.XxNewsTimePreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 校信
 * 
 */
public class XxnewsActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Public static flag, true only between onResume and onPause, so other classes can read
	 * whether this screen is in front.
	 */
	public static boolean isForeground = false;
	private Button back, history;

	private ListNewsAdapter listNewsAdapter;
	private ListView lv_news;
	/**
	 * Flat news list. getNativeData replaces it with the cached rows, then getBeforeNews prepends
	 * server items, and groupByDate turns it into allOutNews.
	 */
	private ArrayList<News> arrayList = new ArrayList<News>();
	TextView no_data;
	
	private String url;
	/**
	 * School ids sent in every request body, built once in initView before getNativeData runs.
	 */
	private JSONArray schoolIdArr;
	/**
	 * Backing list given to the adapter in initView. It is filled in place with addAll followed by
	 * notifyDataSetChanged, so it must stay the same instance.
	 */
	private ArrayList<OutNews> allOutNews = new ArrayList<OutNews>();
	private String uid = "";
	
	/**
	 * Page name passed to the analytics start and end calls in onResume and onPause.
	 */
	private final String mPageName = "XxnewsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_xxnews);
		uid = UserPreference.getInstance(XxnewsActivity.this).getUid();
		// Runs on the main thread. Message 1 comes from getNativeData, and the handler reads the
		// arrayList field rather than msg.obj. It picks flag 1 with the saved time when the cache
		// has rows, or flag -1 with no start time when it is empty. A null list only closes the
		// loading dialog.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					if(arrayList != null)
					{
						if(arrayList.size() != 0)
						{
							//有数据进行增量更新，判断是否有更新的数据
							getBeforeNews("1", time);
						}
						else
						{
							//无数据，全量更新
							getBeforeNews("-1", "");
						}
					}
					else
					{
						DialogManager.getInstance().cancelDialog();
					}
					break;
				default:
					break;
				}
			}
		};
		findViewById();
		initView();
	}
	
	/**
	 * 
	 * @Description: 从数据库读取已缓存的校信
	 */
	private void getNativeData()
	{
		new Thread()
		{

			@Override
			public void run() {
				super.run();
				// The database read happens off the main thread. Its result replaces the field
				// before the message is sent.
				arrayList= NewsManager
						.getInstance(XxnewsActivity.this)
						.getAllXXNewsList(uid, "2");
				Message msg = mHandler.obtainMessage();
				msg.obj = arrayList;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			
		}.start();
	}

	@Override
	protected void findViewById()
	{
		history = (Button) this.findViewById(R.id.history);
		back = (Button) this.findViewById(R.id.back);
		lv_news = (ListView) findViewById(R.id.lv_news);
		no_data = (TextView) this.findViewById(R.id.no_data);
		back.setOnClickListener(this);
		history.setOnClickListener(this);
	}

	//数据库有缓存时，用保存的时间戳作为参数从后台获取数据（增量更新），没有则用空（全量更新）
	private String time = "";
	@Override
	protected void initView() 
	{
		// This loading dialog stays up until the handler or getBeforeNews cancels it.
		DialogManager.getInstance()
				.createLoadingDialog(
						this,
						getString(R.string.p2refresh_doing_end_refresh)).show();
		time = XxNewsTimePreference.getInstance(XxnewsActivity.this).getTime();
		// The adapter renders one row per OutNews, meaning one row per day.
		listNewsAdapter = new ListNewsAdapter(this, allOutNews);
		lv_news.setAdapter(listNewsAdapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if(allOutNews != null && allOutNews.size() > 0)
				{
					// Only the group's first item is opened. Its picture path is prefixed with
					// Global.baseURL before being passed on.
					News news = allOutNews.get(position).listNews.get(0);
					Bundle bundle = new Bundle();
					bundle.putString("newsCode", news.newsCode);
					bundle.putString("url", news.url);
					System.out.println("url---"+news.url);
					bundle.putString("picurl", Global.baseURL+news.picUrl2);
					System.out.println("picurl---"+Global.baseURL+news.picUrl2);
					bundle.putString("title", news.newsTitle);
					openActivity(DetailNewsActivity.class, bundle);
				}
			}

		});
		
		lv_news.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					final int position, long id)
			{
				AlertDialogManager
						.getInstance()
						.createAlertDialog(XxnewsActivity.this, "确定要删除吗？", "取消",
								"确定", new View.OnClickListener()
								{

									@Override
									public void onClick(View v) 
									{
										AlertDialogManager.getInstance().cancelAlertDialog();
									}
								}, new View.OnClickListener()
								{

									@Override
									public void onClick(View v) 
									{
										if(allOutNews != null)
										{
											// Passes the date part (first ten characters) of the
											// group's first item's time, with the user id and type
											// 2, to deleteXXNews. It then removes the whole day
											// row from the list.
											News news = allOutNews.get(position).listNews.get(0);
											NewsManager
													.getInstance(XxnewsActivity.this)
													.deleteXXNews(news.newsTime.substring(0, 10), uid, "2");
											allOutNews.remove(position);
											listNewsAdapter.notifyDataSetChanged();
											AlertDialogManager.getInstance().cancelAlertDialog();
										}
									}
								}).show();
				// Returning true consumes the long press, so the list does not also deliver a
				// normal item click.
				return true;
			}
		});
		
		url = Global.UrlApi+"api/v2/schools/searchnews";
		ArrayList<Clazz> clazzList = ClazzListManager.getInstance(XxnewsActivity.this)
			                         .getAllClazzList(uid, "1");
		// 去掉同一学校的重复班级
		for (int i = 0; i < clazzList.size()-1; i++) 
		{
            for (int j = clazzList.size()-1; j > i; j--) 
            {
                if (clazzList.get(j).schoolId.equals(clazzList.get(i).schoolId)) 
                {
                	clazzList.remove(j);
                }
            }
        }
		schoolIdArr =  new JSONArray();
		for (int i = 0; i < clazzList.size(); i++) 
		{
			schoolIdArr.put(clazzList.get(i).schoolId);
		}
		// Called last so schoolIdArr is ready before the handler triggers getBeforeNews.
		getNativeData();
	}
	
	/**
	 * 
	 * @Description: 从服务器获取校信
	 * @param flag
	 * @param startTime
	 */
	public void getBeforeNews(String flag, String startTime) 
	{
		if(NetworkUtils.isNetworkAvailable(this))
		{
			try 
			{
				// The token and uid headers are added to the shared client on each call, before
				// the body is built.
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader("AccessToken",
								UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader("Uid",
								UserPreference.getInstance(this).getUid());
				JSONObject obj = new JSONObject();
				obj.put("newsType", "校信资讯");
				obj.put("schoolIds", schoolIdArr);
				obj.put("flag", flag);
				// On a full update startTime is empty, so the field is left out of the body.
				if(startTime != null && !startTime.equals(""))
				{
					obj.put("startTime", startTime);
				}
				// An explicit host header is sent with the POST.
				Header[] headers = new Header[] 
				{ new BasicHeader("host", "api.newsservice.example") };
				System.out.println("=========="+obj.toString());
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() 
								{
									@Deprecated
									@Override
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error, content);
										// On failure the cached rows are grouped and shown.
										allOutNews.addAll(groupByDate(arrayList));
										listNewsAdapter.notifyDataSetChanged();
										DialogManager.getInstance().cancelDialog();
									}

									@Deprecated
									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String content)
									{
										super.onSuccess(statusCode, headers, content);
										System.out.println("=====2====="+content);
										if (statusCode == 200) 
										{
											ArrayList<News> list = JsonUtil
													.getNewsJson(content);
											if(list != null)
											{
												// Server items go ahead of the cached ones and the
												// whole flat list is regrouped. Within a day, new
												// items therefore come before cached ones.
												arrayList.addAll(0, list);
												allOutNews.addAll(groupByDate(arrayList));
												listNewsAdapter.notifyDataSetChanged();
												NewsManager.getInstance(XxnewsActivity.this)
														   .insertAllXXNews(list, uid, "2");
												// The time is saved after a full update. After an
												// incremental one it is saved only when the stored
												// time compares lexically lower than the first item
												// of allOutNews[0], which is the latest date because
												// groupByDate sorts keys in descending order.
												if(startTime != null && (startTime.equals("") || (!startTime.equals("") && time.compareTo(allOutNews.get(0).listNews.get(0).newsTime) < 0)))
												{
													XxNewsTimePreference.getInstance(XxnewsActivity.this)
													.storeTime(allOutNews.get(0).listNews.get(0).newsTime);
												}
												DialogManager.getInstance().cancelDialog();
											}
											else
											{
												// A null parse result shows the empty-state text.
												no_data.setVisibility(View.VISIBLE);
											}
										} 
										else
										{
											// A status other than 200 shows a failure toast and
											// closes the dialog.
											CommonTools
													.showToast(
															XxnewsActivity.this,
															R.string.request_failed);
											DialogManager.getInstance().cancelDialog();
										}
									}
								});
			}
			catch (UnsupportedEncodingException e)
			{
				// A failure while encoding or building the body only closes the dialog, and
				// nothing is shown.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (Exception e)
			{
				DialogManager.getInstance().cancelDialog();
			}
		}
		else
		{
			// Offline fallback: show the grouped cached rows and then tell the user there is no
			// network.
			allOutNews.addAll(groupByDate(arrayList));
			listNewsAdapter.notifyDataSetChanged();
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(XxnewsActivity.this,
					R.string.useless_network);
		}
	}
	
	/**
	 * 
	 * @Description: 按日期分组，日期倒序排列
	 * @param generalList
	 * @return ArrayList<OutNews>
	 */
	public ArrayList<OutNews> groupByDate(ArrayList<News> generalList)
	{
		// Buckets items by the first ten characters of newsTime, keeping input order within each
		// bucket. Every newsTime needs at least ten characters, or substring throws. Example: for
		// items 0, 1 and 2, where 0 and 2 share a prefix that sorts above 1's, the result is two
		// groups, [0,2] then [1].
		ArrayList<OutNews> outNews = new ArrayList<OutNews>();
		Map<String, ArrayList<News>> mapList = new HashMap<String, ArrayList<News>>();
		for (News news : generalList)
		{
			if (mapList.containsKey(news.newsTime.substring(0, 10)))
			{
				mapList.get(news.newsTime.substring(0, 10)).add(news);
			} 
			else 
			{
				ArrayList<News> newsList = new ArrayList<News>();
				newsList.add(news);
				mapList.put(news.newsTime.substring(0, 10), newsList);
			}
		}
		List<Map.Entry<String, ArrayList<News>>> mappingList = new ArrayList<Map.Entry<String, ArrayList<News>>>(
				mapList.entrySet());
		Collections.sort(mappingList,
				new Comparator<Map.Entry<String, ArrayList<News>>>()
				{
					@Override
					public int compare(
							Map.Entry<String, ArrayList<News>> mapping1,
							Map.Entry<String, ArrayList<News>> mapping2) {
						// The arguments are swapped so the larger key sorts first, putting the
						// latest day at index 0.
						return mapping2.getKey().compareTo(mapping1.getKey());
					}
				});
		for (Map.Entry<String, ArrayList<News>> m : mappingList)
		{
			ArrayList<News> synList = m.getValue();
			OutNews oNews = new OutNews();
			oNews.listNews = synList;
			outNews.add(oNews);
		}
		return outNews;		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the screen is destroyed, a broadcast with this action and an empty msg extra is
		// sent.
		Intent intent = new Intent("com.csbjstx.service.xxnoticecancel");
		intent.putExtra("msg", "");
		sendBroadcast(intent);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Set after super.onResume and cleared in onPause, keeping the flag paired with
		// visibility.
		isForeground = true;
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isForeground = false;
		// Ends the analytics page started in onResume, mirroring that call.
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) 
	{
		// Back closes this screen, and history opens the history list on top of it.
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.history:
			openActivity(HistoryXxnewsActivity.class);
			break;
		default:
			break;
		}
	}
}
