/*
 * Lists the districts of a chosen city and, on a tap, returns the district and closes the earlier
 * picker screens. initView reads the "puuid" and "cuuid" extras, binds an adapter to allareas and
 * calls getNetData. getNetData requests the districts path built from both ids and appends the
 * parsed result to the shared list before refreshing the adapter. Selecting a row sets result code
 * 23 with quid and quname, finishes RegAreaActivity and RegAreaCityActivity when their static
 * instance is set, then finishes itself. It keeps no static instance of its own.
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
import com.dradalio.xiaoxin.myself.RegAreaActivity;
import com.dradalio.xiaoxin.myself.RegAreaCityActivity;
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

public class SplashQuActivity extends BaseActivity implements
		View.OnClickListener {
	private HeaderLayout headerLayout;
	private ListView lv_area;
	private ArrayList<Area> allareas=null;
	private ArrayList<Area> areas=null;
	private ListRegAreaAdapter listRegAreaAdapter;
    /**
     * Province and city ids from the launching intent; both go into the request path, so p1 and c7
     * give api/v2/provinces/p1/cities/c7/districts.
     */
    private String puuid="",cuuid="";
	
	private final String mPageName = "SplashQuActivity";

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
				// position indexes allareas directly since no list header is added; the district's
				// id and name are read through the province-named fields.
				Area area=allareas.get(position);
				Intent intent =getIntent();
				intent.putExtra("quid", area.provinceUuid);
				intent.putExtra("quname", area.provinceName);
				// The result is set before any finish call, so the reply is already in place when
				// this screen closes.
				setResult(23, intent);
				// close the earlier picker screens still open
				if(RegAreaActivity.instance!=null){
					RegAreaActivity.instance.finish();
				}
				if(RegAreaCityActivity.instance!=null){
					RegAreaCityActivity.instance.finish();
				}
				// Finishing itself last, after the other pickers, closes the whole chain in one
				// tap.
				finish();
				
			}
		});
	}
	@Override
	protected void initView() {
		allareas = new ArrayList<Area>();
		areas = new ArrayList<Area>();
		// getExtras() is null when no extras were passed, so callers must supply them; a missing
		// key only yields null, which string concatenation then writes as "null" in the URL.
		Bundle bundle=getIntent().getExtras();
		puuid=bundle.getString("puuid");
		cuuid=bundle.getString("cuuid");
		listRegAreaAdapter = new ListRegAreaAdapter(this, allareas);
		lv_area.setAdapter(listRegAreaAdapter);
		getNetData();
	}

	private void getNetData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The loading dialog is cancelled in both callbacks; with no network it is never
			// shown.
			DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
			String url = Global.UrlApi + "api/v2/provinces/"+puuid+"/cities/"+cuuid+"/districts";
			AsyncHttpClient client = new AsyncHttpClient();
			Header[] headers = { new BasicHeader("Host", "api.area-service.example") };
			client.get(this, url, headers, null, new AsyncHttpResponseHandler() {
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							DialogManager.getInstance().cancelDialog();
							CommonTools.showToast(SplashQuActivity.this,getResources().getString(R.string.nodata));
						}
						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers,String content) {
							super.onSuccess(statusCode, headers, content);
							DialogManager.getInstance().cancelDialog();
							// Only 200 fills the list; any other status in onSuccess shows the
							// nodata toast.
							if (statusCode == 200) {
								// addAll plus notifyDataSetChanged is enough because the adapter
								// holds this same list object.
								allareas.addAll(JsonUtil.getDistrictsJson(content));
								listRegAreaAdapter.notifyDataSetChanged();
							} else {
								CommonTools.showToast(SplashQuActivity.this,getResources().getString(R.string.nodata));
							}
						}
					});
		} else {
			CommonTools.showToast(SplashQuActivity.this,getResources().getString(R.string.useless_network));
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
		// Page tracking opened here is closed in onPause under the same mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
