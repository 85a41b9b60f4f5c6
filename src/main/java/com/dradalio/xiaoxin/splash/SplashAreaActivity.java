/*
 * Shows a list of provinces fetched from the area API and returns the one the user taps to the
 * screen that started it. onCreate inflates the area layout and wires the header and list in
 * findViewById. initView then binds an adapter to allareas and calls getNetData, whose
 * asynchronous callback appends the parsed provinces to that same list and refreshes the adapter.
 * Tapping a row puts provinceid and provincename onto the launching intent, sets result code 22
 * and finishes. A static instance field refers to the live screen until it is destroyed.
 */
package com.dradalio.xiaoxin.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ListRegAreaAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Area;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class SplashAreaActivity extends BaseActivity implements
		View.OnClickListener {
	private HeaderLayout headerLayout;
	private ListView lv_area;
	/**
	 * Backing list shared with listRegAreaAdapter; it is created in initView and filled only by
	 * the network callback, so it stays empty when the request fails or no network is found.
	 */
	private ArrayList<Area> allareas=null;
	private ArrayList<Area> areas=null;
	private ListRegAreaAdapter listRegAreaAdapter;
    public static SplashAreaActivity instance=null;
    private String provinceid,provincename;
	
	private final String mPageName = "SplashAreaActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_regarea);
		findViewById();
		initView();
	}

    @Override
    protected void findViewById() {
    	headerLayout=(HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		// Stretches the header's set_top view to the full screen width in pixels, with its height
		// wrapping its content.
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setTilte("地区");
		headerLayout.leftButtoClickListener();
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
		lv_area=(ListView)findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// No header views are added to lv_area here, so position indexes allareas
				// directly; rows exist only after the callback has filled the list.
				Area area=allareas.get(position);
				provinceid=area.provinceUuid;
				provincename=area.provinceName;
				// The result reuses the launching intent, so any extras the caller passed come
				// back alongside provinceid and provincename.
				Intent intent =getIntent();
				intent.putExtra("provinceid", provinceid);
				intent.putExtra("provincename", provincename);
				setResult(22, intent);
				finish();
			}
		});
	}



	@Override
	protected void initView() {
		allareas = new ArrayList<Area>();
		areas = new ArrayList<Area>();
		// The adapter keeps this same list object, which lets the success callback add rows with
		// addAll and notifyDataSetChanged instead of building a new adapter.
		listRegAreaAdapter = new ListRegAreaAdapter(this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}

	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The loading dialog is dismissed in both onSuccess and onFailure; without network it
			// is never shown and only a toast appears.
			DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
			String url = Global.UrlApi + "api/v2/provinces";
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = { new BasicHeader("Host", "api.area-service.example") };
			client.get(this, url, headers, null, new AsyncHttpResponseHandler() {
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(SplashAreaActivity.this,getResources().getString(R.string.nodata));
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							DialogManager.getInstance().cancelDialog();
							// Only status 200 fills the list; any other status reaching onSuccess,
							// for example 204, shows the nodata toast and leaves the list empty.
							if (statusCode == 200) {
								allareas.addAll(JsonUtil.getAreaJson(content));
								listRegAreaAdapter.notifyDataSetChanged();
							} else {
								CommonTools.showToast(SplashAreaActivity.this,getResources().getString(R.string.nodata));
							}
						}
					});
		} else {
			CommonTools.showToast(SplashAreaActivity.this,"网络连接不可用!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing only when the field still points here keeps a newer live instance from being
		// wiped when an older one is destroyed.
		if (instance == this) {
			instance = null;
		}
	}
}
