/*
 * Searches points of interest by keyword within the city held in CurrentLocation.city and lists
 * them. The right title-bar button checks the keyword, hides the keyboard, shows progressDialog
 * and starts the search. The result arrives in onGetPoiResult, which replaces poiInfos and
 * refreshes mAdapter. Taps on results go to PoiItemClickListener, and the PoiSearch instance is
 * destroyed with the activity.
 */
package com.selravan.kids.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.selravan.kids.R;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.location.CurrentLocation;
import com.selravan.kids.model.PoiItem;
import com.selravan.kids.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图当中点击搜索按钮搜索地点的搜索的界面
 */

public class SearchActivity extends BaseActivity implements OnClickListener, OnGetPoiSearchResultListener {
	public EditText searchEdit;
	public ListView resultListView;

	public PoiResultAdapter mAdapter;

	// PoiSearch 实例
	public PoiSearch mPoiSearch = null;

	/**
	 * Backing list for mAdapter; it is cleared and refilled on each search that returns a POI
	 * list.
	 */
	public List<PoiItem> poiInfos = new ArrayList<PoiItem>();

	WaitDialog progressDialog;

	private void initViews() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		findViewById(R.id.title_bar_right_iv).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.searchCityEdit);
		resultListView = (ListView) findViewById(R.id.resultListView);
		mAdapter = new PoiResultAdapter(this);
		resultListView.setAdapter(mAdapter);
		resultListView.setOnItemClickListener(new PoiItemClickListener(this));
	}

	// 初始化POI信息查询实例
	private void initPoiSearch() {
		// 实例化一个地点检索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		// Results of every search are delivered to this activity's onGetPoiResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	public void closeInput() {// 关闭键盘
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.title_bar_right_iv) {
			String locaCity = searchEdit.getText().toString().trim();
			// Trimmed text that is empty, e.g. only spaces, shows a toast and starts no search.
			if (locaCity == null || "".equals(locaCity)) {
				ToastUtil.showToast(getApplicationContext(), "请输入关键字");
				return;
			}
			closeInput();
			progressDialog.show();
			// Asks for the first page only, with up to 100 results.
			mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
					CurrentLocation.city).keyword(locaCity).pageNum(0).pageCapacity(100));
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		super.setContentView(R.layout.selravan_activity_search);
		initViews();
		initPoiSearch();

		// Needed by onClick to show it and by onGetPoiResult to dismiss it.
		progressDialog = new WaitDialog(this,
				R.style.selravan_wait_dialog);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mPoiSearch.destroy();
	}

	@Override
	public void onGetPoiResult(PoiResult poiResult) {
		// Dismissed first, so the dialog also closes when nothing is found.
		progressDialog.dismiss();
		List<PoiInfo> listPoiInfos = poiResult.getAllPoi();
		// Without a POI list, a toast is shown and the previous results stay on screen.
		if (listPoiInfos != null) {
			poiInfos.clear();
			// 去掉空的
			for (PoiInfo poiInfo : listPoiInfos) {
				// Entries without coordinates are dropped, because PoiItem is built from latitude
				// and longitude.
				if (poiInfo.location != null) {
					poiInfos.add(new PoiItem(poiInfo.name, poiInfo.address,
							poiInfo.location.latitude,
							poiInfo.location.longitude));
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showToast(getApplicationContext(), "未检索到结果");
		}
	}

	/**
	 * Detail searches are never started here, so this callback does nothing.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

}
