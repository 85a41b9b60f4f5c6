/*
 * Second step of the region picker: it reads the chosen province's uuid and name from the Intent
 * extras, loads that province's cities and, on a tap, starts RegAreaQuActivity with the city's
 * uuid and name together with the province's. Like RegAreaActivity it keeps a static instance, set
 * in onCreate and cleared in onDestroy, so the district screen can finish it after the final
 * choice. The loading dialog is closed on every outcome of the request, and a toast is shown when
 * there is no network, on failure or on a status other than 200.
 */
package com.dradalio.xiaoxin.myself;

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

public class RegAreaCityActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout headerLayout;
	private final String mPageName = "RegAreaCityActivity";
	/**
	 * Read by RegAreaQuActivity to finish this screen once a district is picked; null when no such
	 * screen is alive.
	 */
	public static RegAreaCityActivity instance = null;
	
	private ListView lv_area;
	private ArrayList<Area> allareas = null;
	private ListRegAreaAdapter listRegAreaAdapter;
	/**
	 * name and uuid hold the province passed in by RegAreaActivity; uuid goes into the cities URL
	 * and both are forwarded to the district screen.
	 */
	private String name = "";
	private String uuid = "";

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
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		lv_area = (ListView)findViewById(R.id.lv_area);
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Area area = allareas.get(position);
				Intent intent = new Intent(RegAreaCityActivity.this, RegAreaQuActivity.class);
				Bundle bundle = new Bundle();
				// The tapped city's id and name are read from the provinceUuid and provinceName
				// fields of its Area, and sent with the province under the keys cuuid, cname,
				// pname and puuid that RegAreaQuActivity reads.
				bundle.putString("cuuid", area.provinceUuid);
				bundle.putString("cname", area.provinceName);
				bundle.putString("pname", name);
				bundle.putString("puuid", uuid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT)); //设置长宽
		headerLayout.setTilte("地区");
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				});
		headerLayout.leftButtoClickListener();
		// The extras must carry "uuid" and "name"; they are read before getNetData because the
		// request URL is built from uuid.
		Bundle bundle = getIntent().getExtras();
		uuid = bundle.getString("uuid");
		name = bundle.getString("name");
		
		allareas = new ArrayList<Area>();
		listRegAreaAdapter = new ListRegAreaAdapter(RegAreaCityActivity.this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}
	
	//联网获取数据
	private void getNetData() {
		if(NetworkUtils.isNetworkAvailable(this)){
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			// For a province uuid of "p1" this gives Global.UrlApi followed by
			// "api/v2/provinces/p1/cities".
			String url = Global.UrlApi+"api/v2/provinces/"+uuid+"/cities";
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = {new BasicHeader("Host", "api.school-app.example")};
			client.get(this, url, headers, null, new AsyncHttpResponseHandler(){
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content); 
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(RegAreaCityActivity.this, getResources().getString(R.string.nodata));
				}
	
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					// Only status 200 appends the parsed cities and redraws; other codes close the
					// dialog and show the no-data toast.
					if(statusCode==200){
						allareas.addAll(JsonUtil.getCityJson(content));
						listRegAreaAdapter.notifyDataSetChanged();
						
						DialogManager.getInstance().cancelDialog();
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(RegAreaCityActivity.this, getResources().getString(R.string.nodata));
					}
				}
			});
		}else{
			CommonTools.showToast(this, getResources().getString(R.string.useless_network));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if it still points at this object, so a newer instance is left
		// in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
