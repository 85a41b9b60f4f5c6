/*
 * First of three chained screens for picking a region. It loads the province list from the server
 * and, on a tap, starts RegAreaCityActivity with that province's uuid and name. The static
 * instance field lets RegAreaQuActivity finish this screen once a district has been chosen;
 * onCreate sets it and onDestroy clears it. While loading, a dialog is shown, and it is closed on
 * success, on a status other than 200 and on failure alike.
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

public class RegAreaActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout headerLayout;
	private final String mPageName = "RegAreaActivity";
	/**
	 * Points at the live screen from onCreate until onDestroy; RegAreaQuActivity reads it to
	 * finish this screen after a choice.
	 */
	public static RegAreaActivity instance = null;
	
	private ListView lv_area;
	private ArrayList<Area> allareas = null;
	private ListRegAreaAdapter listRegAreaAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first in onCreate so the screen can be found by later steps as soon as it exists.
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
		// Rows map to allareas by position; the province uuid and name go out under the keys
		// "uuid" and "name", which RegAreaCityActivity reads.
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Area area = allareas.get(position);
				Intent intent = new Intent(RegAreaActivity.this, RegAreaCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uuid", area.provinceUuid);
				bundle.putString("name", area.provinceName);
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
		
		// The list and adapter must exist before getNetData, since both the item listener and the
		// success callback use allareas.
		allareas = new ArrayList<Area>();
		listRegAreaAdapter = new ListRegAreaAdapter(RegAreaActivity.this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		
		getNetData();
	}
	
	//联网获取数据
	private void getNetData() {
		// Without a network no request is made, the list stays empty and only a toast is shown.
		if(NetworkUtils.isNetworkAvailable(this)){
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			String url = Global.UrlApi+"api/v2/provinces";
			AsyncHttpClient client = new AsyncHttpClient();
			// Each request sends a fixed Host header along with the URL built from Global.UrlApi.
			Header[] headers = {new BasicHeader("Host", "api.school-app.example")};
			client.get(this, url, headers, null, new AsyncHttpResponseHandler(){
				@Override
				@Deprecated
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content); 
					DialogManager.getInstance().cancelDialog();
					CommonTools.showToast(RegAreaActivity.this, getResources().getString(R.string.nodata));
				}
	
				@Override
				@Deprecated
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					// Only status 200 fills the list; any other code is handled like a failure,
					// with the dialog closed and the no-data toast shown.
					super.onSuccess(statusCode, headers, content);
					if(statusCode==200){
						// Parsed provinces are appended to the adapter's list, and
						// notifyDataSetChanged makes the ListView redraw with them.
						allareas.addAll(JsonUtil.getAreaJson(content));
						listRegAreaAdapter.notifyDataSetChanged();
						
						DialogManager.getInstance().cancelDialog();
					}else{
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(RegAreaActivity.this, getResources().getString(R.string.nodata));
					}
				}
			});
		}else{
			CommonTools.showToast(this, "网络连接不可用!");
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
	public void onDestroy() {
		// The field is cleared only if it still points at this object, so a newer instance stored
		// by a later onCreate is not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
