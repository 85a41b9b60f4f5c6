/*
 * Shows the safety areas for the student whose id arrives as the "userId" extra. The list is
 * fetched from the railing list API on a worker thread and handed to the main thread through
 * mHandler. datas is the single list the adapter displays: message 0 refills it and the broadcast
 * receiver edits it in place. Tapping a row stores its index in position and opens
 * AppFindChildSafetyAreaActivity in "showarea" mode, and the add row opens the same screen in
 * "addarea" mode. The "com.csbjstx.service.appareadata" broadcast then reloads the list (type 1),
 * updates the tapped row's type (type 2) or removes that row (type 3).
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.AppFindChildAreaData;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全区域列表
 */
public class AppFindChildAreaListActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<AppFindChildAreaData> nextdatas;
	private ArrayList<AppFindChildAreaData> datas;
	private AppFindChildAreaListViewAdapter adapter;
	private ListView listview;
	private String studentid = "";
	private RelativeLayout add_area_layout;
	private Button back,infoBtn;
	/**
	 * Stays -1 until a row is tapped. Broadcast types 2 and 3 index datas with it.
	 */
	private int position = -1;
	private ImageView area_up_weidu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_child_arealistview);
		findViewById();
		initView();
		// Message 0 carries the parsed list. A null or empty list keeps the current rows, and both
		// codes close the loading dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					nextdatas = (ArrayList<AppFindChildAreaData>) msg.obj;
					if (nextdatas != null && nextdatas.size() > 0) {
						datas.clear();
						datas.addAll(nextdatas);
						adapter.notifyDataSetChanged();
					}
					DialogManager.getInstance().cancelDialog();
					break;
				case 1:
					DialogManager.getInstance().cancelDialog();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.info_btn:
			// A red value of 1 marks an unseen badge. The first tap stores 0 and hides the dot
			// before opening the screen.
			if (UserPreference.getInstance(this).getRed() == 1) {
				UserPreference.getInstance(this).storeRed(0);
				area_up_weidu.setVisibility(View.GONE);
			}
			openActivity(AppFindChildAreaPoliceActivity.class);
			break;
		case R.id.add_area_layout:
			Bundle bundle = new Bundle();
			bundle.putString("userId", studentid);
			// New areas start with an empty railingName. The title comes from titlestr instead.
			bundle.putString("typestr", "addarea");
			bundle.putString("railingName", "");
			bundle.putString("titlestr", "设置安全区域");
			openActivity(AppFindChildSafetyAreaActivity.class,bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewById() {
		// studentid is passed to every detail screen and to the list parser.
		studentid = getIntent().getStringExtra("userId");
		back = (Button) findViewById(R.id.back);
		infoBtn = (Button) findViewById(R.id.info_btn);
		area_up_weidu = (ImageView) findViewById(R.id.area_up_weidu);
		if (UserPreference.getInstance(this).getRed() == 1) {
			area_up_weidu.setVisibility(View.VISIBLE);
		}else {
			area_up_weidu.setVisibility(View.GONE);
		}
		back.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		add_area_layout = (RelativeLayout) findViewById(R.id.add_area_layout);
		add_area_layout.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview_arealist);
	}

	@Override
	protected void initView() {
		datas = new ArrayList<AppFindChildAreaData>();
		adapter = new AppFindChildAreaListViewAdapter(AppFindChildAreaListActivity.this, datas);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", studentid);
				bundle.putString("typestr", "showarea");
				// Each row's ID, name and type go to the detail screen. The name serves as both
				// title and railingName.
				bundle.putString("areaID", datas.get(index).ID);
				bundle.putString("titlestr", datas.get(index).railingName);
				bundle.putString("railingName", datas.get(index).railingName);
				bundle.putString("policetype", datas.get(index).type);
				position = index;
				openActivity(AppFindChildSafetyAreaActivity.class,bundle);
			}
		});
		getAreaData();
		IntentFilter filter = new IntentFilter(
				"com.csbjstx.service.appareadata");
		// The receiver is registered only once. onDestroy unregisters it and resets the field.
		if (receiver == null) {
			receiver = new MyBroadcast();
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 获取安全区域列表
	 */
	private void getAreaData() {
		if (NetworkUtils.isNetworkAvailable(AppFindChildAreaListActivity.this)) {
			final String urlstr = Global.UrlApi + "api/v2/railing/list";
			DialogManager.getInstance().createLoadingDialog(AppFindChildAreaListActivity.this, "正在加载中...").show();
			try {
				final JSONObject obj = new JSONObject();
				// The request leaves areaID and studentID empty and sends only userID. The student
				// id is passed to JsonUtil.getChildAreaNameList when the reply is parsed instead.
				obj.put("areaID", "");
				obj.put("studentID", "");
				obj.put("userID", UserPreference.getInstance(AppFindChildAreaListActivity.this).getUid());
				new Thread() {
					public void run() {
						super.run();
						String content = JsonUtil.jsonDataPost(obj.toString(),
								urlstr, UserPreference.getInstance(
										AppFindChildAreaListActivity.this)
										.getUid(), UserPreference
										.getInstance(
												AppFindChildAreaListActivity.this)
										.getToken());
						System.out.println("content==" + content);
						// A null or empty reply sends message 1, which closes the dialog and
						// leaves the list unchanged.
						if (content != null && !content.equals("")) {
							Message msg = mHandler.obtainMessage();
							msg.obj = JsonUtil.getChildAreaNameList(content,
									studentid);
							msg.what = 0;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					};
				}.start();
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(AppFindChildAreaListActivity.this,getResources().getString(R.string.useless_network));
		}
	}

	MyBroadcast receiver;

	/**
	 * 广播接受
	 */
	public class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.csbjstx.service.appareadata")) {
				int type = intent.getIntExtra("type", -1);
				String typestr = intent.getStringExtra("typestr");
				if (type == 1) {
					getAreaData();
				}
				if (type == 2) {
					// The new type is written into the stored row. Unlike type 3, no
					// notifyDataSetChanged call follows here.
					datas.get(position).type = typestr;
				}
				if (type == 3) {
					datas.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy and clears the field, so the receiver is released
		// once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
	
}
