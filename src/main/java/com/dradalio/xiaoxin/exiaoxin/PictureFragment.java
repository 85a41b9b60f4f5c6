/*
 * Holds a pull-to-refresh list whose adapter always shows one row inflated from fragment_picture;
 * the adapter is only set once the view is built and the fragment is visible. A pull-to-refresh
 * posts a JSON search on a background thread, using the index and region ids held in
 * PictureScrollView's static fields. The Handler ends the refresh and, on a non-empty result, sets
 * a fresh adapter so the row is rebuilt; the parsed results themselves are not kept. The list is a
 * static field, so it refers to the list of the last instance that built its view.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.PictureScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 懒加载fragment，只有初始化完毕和加载对用户可见以后才去加载
 *
 */
public class PictureFragment extends LazyLoadBaseFragment {
	/**
	 * Set once onCreateView has built the list, so lazyLoad does nothing before the views exist.
	 */
	private boolean isPrepared=false;//初始化完毕
	/**
	 * Makes sure lazyLoad sets the first adapter only once.
	 */
	private boolean mHasLoadedOnce=false;//加载完毕
	/**
	 * The root view is cached, so the list and its listener are built once per fragment instance,
	 * even when onCreateView runs again.
	 */
	private View view;
	public static CustomListView list;
	private final String mPageName ="PictureFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike NewsFragment, the activity is registered after super.onCreate.
		AppManager.getInstance().addActivity(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_picture_main, container,
					false);
			list = (CustomListView) view.findViewById(R.id.list);
			list.setOnRefreshListner(new CustomListView.OnRefreshListner() {

				@Override
				public void onRefresh() {
					// A refresh request is only started when the list has exactly two child views
					// at that moment.
					if(list.getChildCount()==2)
						refresh();
				}
			});
			// Set before lazyLoad is called, so that call can pass the check if the fragment is
			// already visible.
			isPrepared=true;
			/**初始化的时候去加载数据**/
			lazyLoad();
		}
		// A View can have only one parent, so the cached view is detached before it is returned;
		// otherwise adding it again would throw.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	/**
	 * Every outcome on the network thread, whether success, empty result, bad status or exception,
	 * sends a handler message, so the refresh indicator is always ended.
	 */
	public void refresh() {
		// 执行刷新操作
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpClient httpClient = null;
					try {
						// Connect and read timeouts of 10000 ms; a slower server ends in an
						// exception, and so in message 0.
						int REQUEST_TIMEOUT = 10000;// 请求超时时间
						int SO_TIMEOUT = 10000; // 设置等待数据超时时间
						BasicHttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams
								.setConnectionTimeout(httpParameters,
										REQUEST_TIMEOUT);
						HttpConnectionParams
								.setSoTimeout(httpParameters, SO_TIMEOUT);
						// 创建httpPost
						HttpPost httpPost = new HttpPost(Global.UrlApi
								+ "api/v2/users/"
								+ UserPreference.getInstance(getActivity())
										.getUid() + "/searchMissingSafe");
						// 设置头部信息
						httpPost.setHeader("Accept",
								"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
						httpPost.setHeader("Accept-Language",
								"en-us,en;q=0.5");
						httpPost.setHeader("Content-Type",
								"application/json;charset=utf-8");
						httpPost.setHeader("Source", "102");
						// Uid and AccessToken are read from UserPreference on each refresh, so the
						// current credentials are sent.
						httpPost.setHeader("Uid", UserPreference
								.getInstance(getActivity()).getUid());
						httpPost.setHeader("AccessToken", UserPreference
								.getInstance(getActivity()).getToken());
						httpPost.setHeader("Host", "service.example");
						// 设置body部分信息
						JSONObject obj = new JSONObject();
						obj.put("flag", "1");
						// index and the province, city and area ids are read from
						// PictureScrollView's static fields when the request is built.
						obj.put("index", PictureScrollView.first_index);
						obj.put(
								"userId",
								UserPreference.getInstance(getActivity())
										.getUid());// 用户id(String)
						obj.put("type", "1");
						obj.put("me", "0");
						obj.put("pid", "-10");
						// 搜索自己区域
						obj.put("provinceId", PictureScrollView.provinceId);
						obj.put("cityId", PictureScrollView.cityId);
						obj.put("areaId", PictureScrollView.areaId);
						// 把封装好数据的json数据传到body部分
						httpPost.setEntity(new StringEntity(obj.toString(),
								"UTF-8"));
						// A new client is made for each request and shut down in the finally
						// block.
						httpClient = new DefaultHttpClient(
								httpParameters);
						// 发送post请求
						HttpResponse httpResp = httpClient.execute(httpPost);
						// Status 200 sends 2 for a non-empty parsed list and 1 for an empty one.
						// Any other status sends 0, and an exception sends 0 as well.
						if (httpResp.getStatusLine().getStatusCode() == 200) {// 返回码200:request成功
							// 将返回的内容赋给result字符串
							String result = EntityUtils.toString(
									httpResp.getEntity(), "UTF-8");
							// 调用json数据解析
							ArrayList<LostInfo> infos = JsonUtil
									.getLostChildern(result);
							// The parsed list only decides which message is sent; it is not stored
							// or passed on.
							if (infos.size() <= 0) {
								// 数据为空时，不执行listview的适配器
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(0);
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
					}
				}
			}).start();
		} else {
			// 无网
			CommonTools.showToast(getActivity(), R.string.useless_network);
			// Without a network, the indicator is ended here at once, without going through the
			// handler.
			list.onRefreshComplete();
		}
	}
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
	@Override
	protected void lazyLoad() {
		// The adapter is set only after the view is prepared, while the fragment is visible, and
		// only the first time both hold.
		if(isPrepared&&isVisible&&!mHasLoadedOnce){
			list.setAdapter(new MyAdapter());
			mHasLoadedOnce=true;
		}
		
	}
	@Override
	public void stateUpdate() {
		if(list!=null&&list.getHeaderViewsCount()==1){//防止出现下拉状态，重新进入页面显示没有完毕
			list.onRefreshComplete();
		}
	}
	/**
	 * Each message ends the refresh indicator; the toast and the adapter reset are skipped once
	 * the fragment has no activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请求失败!", Toast.LENGTH_SHORT)
							.show();
				}
				list.onRefreshComplete();
			} else if (msg.what == 1) {// 下拉刷新数据
				list.onRefreshComplete();
			} else if (msg.what == 2) {
				list.onRefreshComplete();
				if (getActivity() != null) {
					// A new adapter instance makes the list rebuild its single row.
					list.setAdapter(new MyAdapter());
				}
			}
		};
	};

	/**
	 * Always reports one row with no item data; the row content comes entirely from the inflated
	 * layout.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given; otherwise the row layout is inflated with no
			// parent.
			return convertView == null ? View.inflate(getActivity(),
					R.layout.fragment_picture, null) : convertView;
		}

	}
	
}
