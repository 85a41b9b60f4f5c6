/*
 * Lists the cities of one province and returns the one the user taps to the screen that opened it.
 * initView reads the province id from the "uuid" extra, binds an adapter to allareas and calls
 * getNetData, which builds the cities URL from that id. The asynchronous callback appends the
 * parsed cities to the shared list and refreshes the adapter. A row tap returns the city's id and
 * name under cityid and cityname with result code 23 and finishes. A static instance field refers
 * to the live screen until onDestroy.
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

public class SplashCityActivity extends BaseActivity implements
		View.OnClickListener {
	private HeaderLayout headerLayout;
	private ListView lv_area;
	private ArrayList<Area> allareas=null;
	private ListRegAreaAdapter listRegAreaAdapter;
    public static SplashCityActivity instance=null;
    /**
     * Province id taken from the launching intent and spliced into the request path; an id of p1
     * gives api/v2/provinces/p1/cities.
     */
    private String uuid="";
	private final String mPageName = "SplashCityActivity";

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
				// Each city entry is read through its provinceUuid and provinceName fields, and
				// those values are what go back as cityid and cityname.
				Area area=allareas.get(position);
				Intent intent =getIntent();
				intent.putExtra("cityid", area.provinceUuid);
				intent.putExtra("cityname", area.provinceName);
				// The caller tells this result apart by code 23 and reads cityid and cityname from
				// the extras on the reused launching intent.
				setResult(23, intent);
				finish();
			}
		});
	}



	@Override
	protected void initView() {
		// getExtras() returns null when the caller passed no extras, so this screen must be
		// started with a "uuid" string or it fails here.
		uuid=getIntent().getExtras().getString("uuid");
		allareas = new ArrayList<Area>();
		listRegAreaAdapter = new ListRegAreaAdapter(this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		// Runs after findViewById has set lv_area and after uuid is read, since the request URL
		// depends on both.
		getNetData();
	}

	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
			String url = Global.UrlApi + "api/v2/provinces/"+uuid+"/cities";
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = { new BasicHeader("Host", "api.area-service.example") };
			client.get(this, url, headers, null, new AsyncHttpResponseHandler() {
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(SplashCityActivity.this,getResources().getString(R.string.nodata));
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							DialogManager.getInstance().cancelDialog();
							if (statusCode == 200) {
								allareas.addAll(JsonUtil.getCityJson(content));
								listRegAreaAdapter.notifyDataSetChanged();
							} else {
								CommonTools.showToast(SplashCityActivity.this,getResources().getString(R.string.nodata));
							}
						}
					});
		} else {
			// Without network no request or dialog is made, and the list stays empty.
			CommonTools.showToast(SplashCityActivity.this,getResources().getString(R.string.useless_network));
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
		// Analytics page tracking starts here and ends in onPause under the same mPageName, so the
		// two calls must stay paired.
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
		if (instance == this) {
			instance = null;
		}
	}
}
