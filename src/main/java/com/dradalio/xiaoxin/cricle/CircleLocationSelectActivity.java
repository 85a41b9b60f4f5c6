/*
 * Lets the user pick a location for a circle. It starts a Baidu location fix, then searches points
 * of interest within 1000 m of the first fix and returns the chosen place to the caller. The first
 * location callback triggers a station search. Each successful search result goes to the
 * main-thread handler, which appends it to the list and, guided by acount, launches the hotel
 * search and then the residential-community search, so at most three searches run one after
 * another. Tapping a row returns that place; the back button returns the device's own position and
 * address, or closes with no result if no fix has arrived yet.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 圈子位置选择界面
 * 
 */
public class CircleLocationSelectActivity extends BaseActivity implements OnGetPoiSearchResultListener {

	/**
	 * 头部布局
	 */
	private HeaderLayout headerLayout;
	private final String mPageName = "CircleLocationSelectActivity";

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private LatLng myLocation = null;
	boolean isFirstLoc = true;// 是否首次定位
	private TextView location_default_text, listview_location_title;
	private String address = "", citystr = "";

	private PoiSearch mPoiSearch = null;
	/**
	 * Number of searches that came back with NO_ERROR; the handler reads it to choose the next
	 * keyword, so it must be incremented before the message is posted.
	 */
	private int acount = 0;
	private CustomListView customListView;
	/**
	 * datalist backs the adapter and grows as each search page is appended; nextdatalist only
	 * holds the page currently being handled.
	 */
	private ArrayList<PoiInfo> datalist, nextdatalist;
	private CircleCreateLocationAdapter dataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.circle_locationselect_activity);
		// Created on the main thread in onCreate, so the list and adapter updates below run on the
		// UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					nextdatalist = (ArrayList<PoiInfo>) msg.obj;
					// A null page ends the chain: nothing is appended and no further search
					// starts. Trace: stations succeed, acount becomes 1, so hotels are searched
					// next; hotels succeed, acount 2, residential communities follow; a third
					// success makes acount 3, which matches neither branch, so searching stops.
					if (nextdatalist != null) {
						datalist.addAll(nextdatalist);
						listview_location_title.setVisibility(View.GONE);
						dataAdapter.notifyDataSetChanged();
						if (acount == 1){
							mPoiSearch.searchNearby(new PoiNearbySearchOption().location(myLocation)
									.keyword("酒店").radius(1000).pageNum(0));
						}else if (acount == 2){
							mPoiSearch.searchNearby(new PoiNearbySearchOption().location(myLocation)
									.keyword("小区").radius(1000).pageNum(0));
						}
					}
					break;
				default:
					break;
				}
			}
		};
		findViewById();
		initView();
		initLocation();
	}

	@Override
	protected void findViewById() {
		this.headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
			@Override
			public void onClick() {
				// Without a fix there are no coordinates to return, so the screen closes without
				// setting a result.
				if (myLocation == null) {
					finish();
					return;
				}
				Intent data = new Intent();
				// The coordinates come from the first fix, since myLocation is set only once,
				// while address is the latest one the listener reported; city is sent empty.
				data.putExtra("lat", myLocation.latitude + "");
				data.putExtra("lng", myLocation.longitude + "");
				data.putExtra("address", address);
				data.putExtra("city", "");
				// Both exits that report a location return result code 10 with the same four extras, so the caller can
				// read either one the same way.
				setResult(10, data);
				finish();
			}
		});
		headerLayout.leftButtoClickListener();
		headerLayout.setTilte("所在位置");
		location_default_text = (TextView) findViewById(R.id.location_default_text);
		listview_location_title = (TextView) findViewById(R.id.listview_location_title);
		customListView = (CustomListView) findViewById(R.id.listview_location);
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent data = new Intent();
				// The clicked list position is one ahead of the data index, so position 1 reads
				// datalist[0]; the returned city comes from the POI itself.
				PoiInfo poiInfos = datalist.get(position-1); 
				data.putExtra("lat", poiInfos.location.latitude+"");
				data.putExtra("lng", poiInfos.location.longitude+"");
				data.putExtra("address", poiInfos.name);
				data.putExtra("city", poiInfos.city);
				setResult(10, data);
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		// 初始化CircleCreateLocationAdapter的数据源和上下文对象
		datalist = new ArrayList<PoiInfo>();
		dataAdapter = new CircleCreateLocationAdapter(datalist, this);
		// 初始化customListView的适配器
		customListView.setAdapter(dataAdapter);
		customListView.state = 5;
		customListView.changeHeadViewOfState();

		// Results come back to this activity's onGetPoiResult and onGetPoiDetailResult; the search
		// object is released in onDestroy.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix refreshes city, address and the on-screen text, but only the first one
			// sets myLocation and starts the POI search, so later fixes never restart the chain.
			if (location == null)
				return;
			citystr = location.getCity();
			address = location.getAddrStr();
			location_default_text.setText(address);
			if (isFirstLoc) {
				isFirstLoc = false;
				myLocation = new LatLng(location.getLatitude(), location.getLongitude());
				poiSearchData(myLocation);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void initLocation() {
		// 定位初始化
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with bd09ll coordinates and the street address included, which the
		// listener shows and the back button returns.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	private void poiSearchData(LatLng latLng) {
		// Begins the chain with stations, page 0 within 1000 m of myLocation; the hotel and
		// community searches are issued from the handler.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().location(myLocation)
				.keyword("车站").radius(1000).pageNum(0));
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null or not-found results only show a toast and stop the chain, because acount is not
		// advanced and no message is posted.
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The POI list is handed to the handler rather than applied here; the handler both
			// updates the list and starts the next search.
			acount++;
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = result.getAllPoi();
			mHandler.sendMessage(msg);

			for (PoiInfo info : result.getAllPoi()) {
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
			String strInfo = "在";
			// Builds a message naming each suggested city followed by a comma; this branch does
			// not continue the chain, and other error codes are ignored.
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		mPoiSearch.destroy();
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 友盟统计使用
	 */
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

}
