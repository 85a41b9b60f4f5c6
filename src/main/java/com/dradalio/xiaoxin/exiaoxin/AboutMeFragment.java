/*
 * Shows the signed-in user's own list entries and lets the user open or delete one. The list loads
 * lazily, only once the fragment is both prepared and visible. Network requests run on plain
 * threads: getFirstInfos fetches the list and deleteInfo removes a row. Neither thread touches
 * views; each posts a message code to the shared handle, which updates infos, the adapter, the
 * progress bar and the empty-state text. A tap opens AntiLostDescActivity with the tapped
 * LostInfo, and a long press opens a bottom popup whose first button deletes that row. The
 * inflated root view is cached in v and reused.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.AboutMeAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * class描述： me寻仁寻子的界面
 */
public class AboutMeFragment extends LazyLoadBaseFragment {
	private ListView listView;
	/**
	 * Backing list shared by the adapter and the handler; only the handler changes it, and row
	 * positions from clicks and delete messages index into it.
	 */
	ArrayList<LostInfo> infos;
	String newIndex = "";
	String oldIndex = "";
	AboutMeAdapter adapter;
	private LinearLayout bar;
	private TextView nodata;
	/**
	 * Built on the first long press and reused afterwards, so its delete button reads
	 * selectedPosition rather than a captured position.
	 */
	private PopupWindow popupWindow;
	// 当前弹出菜单对应的列表位置
	private int selectedPosition;
	/**
	 * Root view cached across onCreateView calls so the list and its data survive the fragment's
	 * view being recreated.
	 */
	private View v;
	/**
	 * Set true once views and listeners exist; lazyLoad does nothing before that.
	 */
	private boolean isPrepared=false;
	private boolean mHasLoadedOnce = false;
	public AboutMeFragment() {
		mPageName = "AboutMeFragment";
	}
	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	private final String mPageName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(getActivity());
		// Views, adapter and listeners are built only on the first call; later calls return the
		// same cached view.
		if(v==null){
			v=inflater.inflate(R.layout.fragment_aboutme, container, false);
			listView = (ListView) v.findViewById(R.id.list);
			bar = (LinearLayout) v.findViewById(R.id.bar);
			nodata = (TextView) v.findViewById(R.id.nodata);
			infos = new ArrayList<LostInfo>();
			adapter = new AboutMeAdapter(getActivity(), infos);
			// Returning true consumes the long press, so the item click that would open the detail
			// screen does not also fire.
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,
											   View arg1, final int position, long arg3) {
					showPopupWindow(position);
					return true;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					Bundle bundle = new Bundle();

					// The tapped LostInfo goes to the detail screen as a Serializable extra under
					// the key info.
					bundle.putSerializable("info", infos.get(position));
					Intent intent = new Intent(getActivity(),
							AntiLostDescActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			isPrepared = true;
			// Tries the load as soon as the views exist; lazyLoad still returns early unless
			// isVisible is also set.
			lazyLoad();
		}
		// A reused v may still be attached to the container from an earlier creation, and
		// returning a view that already has a parent would make adding it fail, so it is detached
		// first.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}
	@Override
	protected void lazyLoad() {
		// All three guards must pass: views ready, fragment visible, and no earlier load.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// The request runs off the main thread; its outcome comes back only through handle.
		new Thread() {
             public void run() {
 				getFirstInfos();
 			  }
 			}.start();
	}
	/**
	 * The Handler is created with the thread that constructs the fragment, and all view updates
	 * happen here. Message codes: 0 means delete failed, 1 no network, 2 list request failed,
	 * 3 delete succeeded with the row index in obj, 4 list result in obj.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(getActivity(), "删除失败");
			} else if (msg.what == 1) {
				CommonTools.showToast(getActivity(), R.string.useless_network);
			} else if (msg.what == 2) {
				bar.setVisibility(View.GONE);// 隐藏加载的progress
				CommonTools.showToast(getActivity(), R.string.fail_to_request);
			} else if (msg.what == 3) {//删除成功
				// msg.obj is the boxed row index captured when the delete started, so the same row
				// is removed here.
				int position=(Integer) msg.obj;
				infos.remove(position);
				adapter.notifyDataSetChanged();
				// Removing the last row switches the screen to the empty-state text.
				if(adapter.getCount()==0){
					nodata.setVisibility(View.VISIBLE);
				}
				DialogManager.getInstance().cancelDialog();
			} else if (msg.what == 4) {//第一次获取列表数据
				// The list built by JsonUtil.getLostChildern on the worker thread; it may be null
				// or empty.
				ArrayList<LostInfo> list = (ArrayList<LostInfo>) msg.obj;
				if (list != null && list.size() > 0) {
					infos.clear();
					infos.addAll((ArrayList<LostInfo>) msg.obj);
					// The adapter is attached only when data arrives, so until then the list view
					// has no adapter.
					listView.setAdapter(adapter);
					bar.setVisibility(View.GONE);// 隐藏加载的progress
					nodata.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);// 隐藏加载的progress
					nodata.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Runs on a worker thread. It fetches the user's own entries with a fixed filter body. Only
	 * status 200 posts a result. An exception is printed and reported as a failed request.
	 */
	private void getFirstInfos() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// Both the connect timeout and the read timeout are 10,000 ms.
			final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
			final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

				// URL is Global.UrlApi + api/v2/users/{uid}/searchMissingSafe; the same uid also
				// goes in the Uid header and the userId body field.
				HttpPost httpPost = new HttpPost(Global.UrlApi
						+ "api/v2/users/"
						+ UserPreference
								.getInstance(getActivity()).getUid()
						+ "/searchMissingSafe");
				httpPost.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpPost.setHeader("Accept-Language", "en-us,en;q=0.5");
				httpPost.setHeader("Content-Type",
						"application/json;charset=utf-8");
				httpPost.setHeader("Source", "201");
				httpPost.setHeader("Uid",
						UserPreference
								.getInstance(getActivity()).getUid());
				httpPost.setHeader(
						"AccessToken",
						UserPreference.getInstance(getActivity())
								.getToken());
				httpPost.setHeader("Host", "api.campus.example");

				// Fixed filter body: only userId depends on the user, and every value, including
				// the empty location ids and index, is sent as a string.
				JSONObject obj = new JSONObject();
				obj.put("flag", "-1");
				obj.put("index", "");
				obj.put("userId", UserPreference
						.getInstance(getActivity()).getUid());
				obj.put("type", "1");
				obj.put("me", "1");
				obj.put("pid", "-10");
				obj.put("provinceId", "");
				obj.put("cityId", "");
				obj.put("areaId", "");
				httpPost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResp = httpClient.execute(httpPost);
				// Only status 200 yields data; any other status is handled as code 2, the same as
				// an exception.
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
					Message msg = handle.obtainMessage();
					msg.obj = JsonUtil.getLostChildern(result);
					msg.what = 4;
					handle.sendMessage(msg);
				} else {
					handle.sendEmptyMessage(2);
				}
			} catch (Exception e) {

				handle.sendEmptyMessage(2);
				e.printStackTrace();
			}
		} else {
			handle.sendEmptyMessage(1);
		}
	}
    /**
	 * 显示popupwindow
	 */
	private void showPopupWindow(final int position) {
		// Stored on every press because the popup and its listeners are created once and must act
		// on the latest row.
		selectedPosition = position;
		if (popupWindow == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.popmenucopy, null);
			Button btn_copy = (Button) layout.findViewById(R.id.btn_copy);
			btn_copy.setText("删除");
			Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
			btn_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.getInstance()
							.createLoadingDialog(getActivity(),
									"删除中...").show();
					popupWindow.dismiss();
					// Copies the row index at click time, so a later long press changing
					// selectedPosition cannot retarget this delete.
					final int pos = selectedPosition;
					new Thread(){
						public void run() {
							// The entry's id goes to the server, and the position comes back in
							// the success message for the handler to remove.
							deleteInfo(pos,infos.get(pos).id);
						};
					}.start();
					
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow = new PopupWindow(getActivity());
			// A non-null background together with outside-touchable lets a tap outside the popup
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(layout);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		// 显示PopupWindow
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		// Anchored to the list's window and pinned to the bottom edge, full width.
		popupWindow.update();
	}
	/**
	 * 删除一条信息
	 */
	protected void deleteInfo(int position,String id) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
			final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
				// Delete endpoint under the same per-user path as the list request.
				HttpPost httpPost = new HttpPost(Global.UrlApi
						+ "api/v2/users/"
						+ UserPreference
								.getInstance(getActivity()).getUid()
						+ "/missingSafe/types/4");
				httpPost.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpPost.setHeader("Accept-Language", "en-us,en;q=0.5");
				httpPost.setHeader("Content-Type",
						"application/json;charset=utf-8");
				httpPost.setHeader("Source", "201");
				httpPost.setHeader("Uid",
						UserPreference
								.getInstance(getActivity()).getUid());
				httpPost.setHeader(
						"AccessToken",
						UserPreference.getInstance(getActivity())
								.getToken());
				httpPost.setHeader("Host", "api.campus.example");

				JSONObject obj = new JSONObject();
				// The body carries only the entry id.
				obj.put("id", id);
				httpPost.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResp = httpClient.execute(httpPost);
				// Success here is status 201, unlike the list request's 200; any other status or
				// an exception posts code 0.
				if (httpResp.getStatusLine().getStatusCode() == 201) {
					Message msg = handle.obtainMessage();
					msg.what = 3;
					msg.obj=position;
					handle.sendMessage(msg);
				} else {
					handle.sendEmptyMessage(0);
				}
			} catch (Exception e) {

				handle.sendEmptyMessage(0);
				e.printStackTrace();
			}
		} else {
			handle.sendEmptyMessage(1);
		}

	}
    @Override
	public void onResume() {
	  // Marks the page start for MobclickAgent before the base class resumes.
	  MobclickAgent.onPageStart(mPageName); //统计页面
      super.onResume();
	}

	@Override
	public void onPause() {
	  MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
      super.onPause();
	}
	@Override
	public void stateUpdate() {
		
	}
}
