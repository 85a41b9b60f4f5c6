/*
 * Shows a class's notices, newest first, paged ten at a time from the searchnotices2 endpoint.
 * getClasses loads the first page (type 0), pull-to-refresh calls getFreshClass for notices newer
 * than nearCreateTime (type 1), and the footer calls getLoadClasses for notices older than
 * farCreateTime (type 2). Each request runs on a worker thread and posts the parsed list to
 * mHandler as message 1, 2 or 3. The handler then changes the shared classes list and the time
 * cursors on the main thread. Refresh and older-page requests rely on the cursors set by an
 * earlier non-empty page.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ClazzDyna;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通知
 */
public class ClassInformActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing list of the adapter; refresh pages are inserted at index 0 and older pages appended,
	 * so it stays newest first.
	 */
	ArrayList<ClazzDyna> classes;
	ClassAdapter classAdapter;
	CustomListView listClass;

	View footer;
	/**
	 * Static flag, true only between onResume and onPause of the latest instance.
	 */
	public static boolean isForeground = false;
	private final String mPageName = "ClassInformActivity";
	private HeaderLayout headerLayout;
	private TextView no_data;
	/**
	 * Create time of the newest shown notice, sent as createTime on refresh; null until a
	 * non-empty page arrives.
	 */
	String nearCreateTime;
	/**
	 * Create time of the oldest shown notice, sent as createTime when loading older pages.
	 */
	String farCreateTime;
	private ArrayList<ClazzDyna> arrayListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_classinform);

		findViewById();

		initView();

		setListener();

		// Runs last because the handler writes into classAdapter, which initView creates.
		getClasses();
	}


	@Override
	protected void findViewById() {
		listClass = (CustomListView) findViewById(R.id.class_info_list);
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		no_data = (TextView) findViewById(R.id.no_data);
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header bar to the full screen width in pixels.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("班级通知");
		//左侧按钮点击事件
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		classes = new ArrayList<>();
		// The adapter holds the same list object, so changing classes and calling
		// notifyDataSetChanged redraws the rows.
		classAdapter = new ClassAdapter(this, classes);
		listClass.setAdapter(classAdapter);
	}

	@Override
	public void onClick(View v) {
	}


	public void getClasses() {
		if (NetworkUtils.isNetworkAvailable(ClassInformActivity.this)) {
			// The loading dialog is shown only for the first load; case 1 of the handler or the
			// worker's catch block dismisses it.
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			final String url = Global.UrlApiNotic + "api/v2/classes/searchnotices2";
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "0");//查找方式
				obj.put("limit", "10");
				// The request runs off the main thread; results reach the UI only through
				// mHandler.
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(ClassInformActivity.this).getUid(), UserPreference.getInstance(ClassInformActivity.this).getToken());
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = JsonUtil.parseNoticeList(result);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							// On failure no message is sent, so the list and cursors stay as they
							// were.
							DialogManager.getInstance().cancelDialog();
							e.printStackTrace();
						}

					}
				}.start();
			} catch (JSONException e) {
				listClass.onRefreshComplete();
				e.printStackTrace();
			}
		} else {
			listClass.onRefreshComplete();
			CommonTools.showToast(ClassInformActivity.this, "网络连接不可用!");
		}
		// Runs right after the thread starts, before any response arrives.
		listClass.onRefreshComplete();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * what is 1 for the first page, 2 for a newer page and 3 for an older page.
	 */
	Handler mHandler = new Handler() {//刷新消息

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The last first-load or older page is kept in a field because addFoot checks its size
			// to decide whether another older page may exist. A refresh page of newer notices says
			// nothing about older ones, so it does not replace it.
			ArrayList<ClazzDyna> page = (ArrayList<ClazzDyna>) msg.obj;
			if (msg.what != 2) {
				arrayListTask = page;
			}
			switch (msg.what) {
			case 1://获取动态
				// The code takes item 0 as newest and the last item as oldest; with ten notices,
				// nearCreateTime comes from item 0 and farCreateTime from item 9.
				if (arrayListTask!=null && arrayListTask.size() > 0) {
					nearCreateTime = arrayListTask.get(0).noticCreateTime;//最新的时间
					farCreateTime = arrayListTask.get(arrayListTask.size() - 1).noticCreateTime;//最后时间
					classes.addAll(arrayListTask);
					classAdapter.addList(classes);
					classAdapter.notifyDataSetChanged();
				}else{
					DialogManager.getInstance().cancelDialog();
					no_data.setVisibility(View.VISIBLE);
				}
				DialogManager.getInstance().cancelDialog();
				break;
			case 2://刷新班级通知
				// A newer page is prepended and moves only nearCreateTime; farCreateTime keeps
				// pointing at the oldest shown notice.
				if (page!=null && page.size() > 0) {
					if(page.size()>0){
						classes.addAll(0,page);
						nearCreateTime=page.get(0).noticCreateTime;
						classAdapter.notifyDataSetChanged();
					}
				} else {
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(ClassInformActivity.this,"没有新的通知!");
				}
				listClass.onRefreshComplete();
				break;
			case 3://加载班级通知
				// An older page is appended and moves only farCreateTime.
				if (arrayListTask!=null && arrayListTask.size() > 0) {
					if(arrayListTask.size()>0){
						classes.addAll(arrayListTask);
						farCreateTime=arrayListTask.get(arrayListTask.size() - 1).noticCreateTime;
						classAdapter.notifyDataSetChanged();
					}
				} else {
					DialogManager.getInstance().cancelDialog();
				}
				listClass.onFootLoadingComplete();

				// Whatever the page held, the footer is removed and Global.classInfor goes back to
				// 0, so the next addFoot can show it again.
				listClass.removeFooterView(footer);
				Global.classInfor = 0;
				break;

			default:
				break;
			}
		}

	};
	private void setListener() {
		// 刷新
		listClass.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
					// A refresh request is sent only when the list is scrolled to its first row;
					// otherwise the refresh indicator is just closed.
					if(listClass.getfirstVisibleIndex()==0){
						getFreshClass();
					}else {
						listClass.onRefreshComplete();
					}

			}
		});
		// 页脚
		footer = View.inflate(ClassInformActivity.this, R.layout.footer, null);
		listClass.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// A full page (ten, the request limit) suggests more may exist: a first page of 7
				// never adds the footer, a page of 10 does once classes holds at least 10.
				if(arrayListTask!=null && arrayListTask.size()>=10){
					if(classes.size()>=10){
						listClass.addFooterView(footer);// 添加页脚
					}
					// Set whenever the last page was full, even when the footer was not added.
					Global.classInfor = 1;
				}

			}
		});
		listClass.setOnFootLoadingListener(new MyFoodListener());
	}

	/**
	 * 刷新班级通知
	 */
	public void getFreshClass(){
		if (NetworkUtils.isNetworkAvailable(ClassInformActivity.this)) {
			final String url = Global.UrlApiNotic +"api/v2/classes/searchnotices2";
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "1");//查找方式
				obj.put("limit", "10");
				// If no notice has loaded yet this is null, and JSONObject.put with a null value
				// leaves the key out.
				obj.put("createTime", nearCreateTime);
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(ClassInformActivity.this).getUid(), UserPreference.getInstance(ClassInformActivity.this).getToken());
							Message msg = mHandler.obtainMessage();
							msg.what = 2;
							msg.obj = JsonUtil.parseNoticeList(result);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							DialogManager.getInstance().cancelDialog();
							e.printStackTrace();
						}

					}
				}.start();
			} catch (JSONException e) {
				listClass.onRefreshComplete();
				e.printStackTrace();
			}
		} else {
			// Without a network only a toast appears; no request is made.
			CommonTools.showToast(ClassInformActivity.this,"网络连接不可用!");
		}

		listClass.onRefreshComplete();
	}

	// 加载班级通知
	class MyFoodListener implements CustomListView.OnFootLoadingListener {
		@Override
		public void onFootLoading() {
			getLoadClasses();
		}
	}

	/**
	 * 加载班级通知
	 */
	public void getLoadClasses(){
		if (NetworkUtils.isNetworkAvailable(ClassInformActivity.this)) {
			final String url = Global.UrlApiNotic +"api/v2/classes/searchnotices2";
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", "2");//查找方式
				obj.put("limit", "10");
				// Older notices are requested relative to the oldest one already shown.
				obj.put("createTime", farCreateTime);
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							String result = JsonUtil.jsonDataPost(obj.toString(), url, UserPreference.getInstance(ClassInformActivity.this).getUid(), UserPreference.getInstance(ClassInformActivity.this).getToken());
							Message msg = mHandler.obtainMessage();
							msg.what = 3;
							msg.obj = JsonUtil.parseNoticeList(result);
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							DialogManager.getInstance().cancelDialog();
							// Clears the flag set in addFoot, as the handler does after a
							// successful page.
							Global.classInfor = 0;
							// The footer belongs to the list, so it is ended and removed on the UI thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listClass.onFootLoadingComplete();
									listClass.removeFooterView(footer);
								}
							});
							e.printStackTrace();
						}

					}
				}.start();
			} catch (JSONException e) {
				// Failure paths on the calling thread end footer loading and reset the flag
				// directly.
				listClass.onFootLoadingComplete();
				listClass.removeFooterView(footer);
				Global.classInfor = 0;
				e.printStackTrace();
			}
		} else {
			listClass.onFootLoadingComplete();
			listClass.removeFooterView(footer);
			Global.classInfor = 0;
			CommonTools.showToast(ClassInformActivity.this,"网络连接不可用!");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
		// Umeng analytics page timing, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
