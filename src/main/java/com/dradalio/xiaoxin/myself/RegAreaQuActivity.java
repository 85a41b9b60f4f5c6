/*
 * Last step of the region picker: it loads the districts of the province and city passed in and,
 * on a tap, broadcasts the full choice with the action ACTION_INTENT_TEST. It then finishes the
 * province and city screens through their static instance fields and finishes itself, closing the
 * whole chain. Unlike the two earlier screens it keeps no static instance of its own, as nothing
 * later needs to reach it.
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

public class RegAreaQuActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout headerLayout;
	private final String mPageName = "RegAreaQuActivity";
	/**
	 * Action string of the selection broadcast; a receiver registered for it gets the extras
	 * puuid, cuuid, quuid and name.
	 */
	public static final String ACTION_INTENT_TEST = "com.RegQu";
	
	private ListView lv_area;
	private ArrayList<Area> allareas = null;
	private ArrayList<Area> areas = null;
	private String pname = "";
	private String cname = "";
	private String puuid = "";
	private String cuuid = "";
	private ListRegAreaAdapter listRegAreaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				
				// The chosen district's id is read from the provinceUuid field of its Area and
				// sent as quuid, next to the province and city ids passed in.
				Intent intent = new Intent(ACTION_INTENT_TEST);
				intent.putExtra("puuid", puuid);
				intent.putExtra("cuuid", cuuid);
				intent.putExtra("quuid", area.provinceUuid);
				// The display name joins the three names with hyphens: province "A", city "B" and
				// district "C" give "A-B-C".
				intent.putExtra("name", pname+"-"+cname+"-"+area.provinceName);
				sendBroadcast(intent);
				
				// Each earlier screen sets its instance to null in onDestroy, so these checks skip
				// a screen that has already gone.
				if(RegAreaActivity.instance!=null){
					RegAreaActivity.instance.finish();
				}
				if(RegAreaCityActivity.instance!=null){
					RegAreaCityActivity.instance.finish();
				}
				finish();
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
		allareas = new ArrayList<Area>();
		areas = new ArrayList<Area>();
		// The extras must carry puuid, pname, cuuid and cname from RegAreaCityActivity; they are
		// read before getNetData, which builds its URL from the two ids.
		Bundle bundle = getIntent().getExtras();
		puuid = bundle.getString("puuid");
		pname = bundle.getString("pname");
		cuuid = bundle.getString("cuuid");
		cname = bundle.getString("cname");
		listRegAreaAdapter = new ListRegAreaAdapter(RegAreaQuActivity.this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}
	
	//联网获取数据
	private void getNetData() {
		if(NetworkUtils.isNetworkAvailable(this)){
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			// For puuid "p1" and cuuid "c2" this gives Global.UrlApi followed by
			// "api/v2/provinces/p1/cities/c2/districts".
			String url = Global.UrlApi+"api/v2/provinces/"+puuid+"/cities/"+cuuid+"/districts";
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = {new BasicHeader("Host", "api.school-app.example")};
			client.get(this, url, headers, null, new AsyncHttpResponseHandler(){
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content); 
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(RegAreaQuActivity.this, getResources().getString(R.string.nodata));
				}
	
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					// Only status 200 appends the parsed districts and redraws; other codes close
					// the dialog and show the no-data toast.
					if(statusCode==200){
						allareas.addAll(JsonUtil.getDistrictsJson(content));
						listRegAreaAdapter.notifyDataSetChanged();
						
						DialogManager.getInstance().cancelDialog();
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(RegAreaQuActivity.this, getResources().getString(R.string.nodata));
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
}
