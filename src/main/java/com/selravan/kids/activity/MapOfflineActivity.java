/*
 * Manages offline map data through one MKOfflineMap. onCreate initialises the map, fills
 * localMapList with the downloaded cities and lists hot cities that are not yet local. The search
 * button opens a SearchResultDialog built from the city-name results; choosing one calls
 * startDownload, which starts the download, closes the dialog through uiHandler and rebuilds both
 * lists. Download state callbacks refresh the local list, and onDestroy releases the offline map.
 */
package com.selravan.kids.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.selravan.kids.R;
import com.selravan.kids.common.MapOfflineNotifier;

import java.util.ArrayList;

/**
 * 离线地图：已下载的城市(可更新、删除)、热门城市，按城市名搜索后下载
 */
public class MapOfflineActivity extends BaseActivity implements View.OnClickListener, MKOfflineMapListener {
	MKOfflineMap offlineMap;
	/**
	 * refreshLocalMapList refills this list in place rather than reassigning it, so every holder
	 * of this reference sees the new contents.
	 */
	ArrayList<MKOLUpdateElement> localMapList = new ArrayList<MKOLUpdateElement>();
	ListView localMapView;
	View searchLayout;
	private ListView hotCityView;
	private EditText searchEdit;
	private SearchResultDialog searchDialog;
	/**
	 * Message 0 is the only one handled. The dialog can be closed from the download path, and the
	 * message is ignored while no search has been made.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0：收起搜索结果
			if (msg.what == 0 && searchDialog != null)
				searchDialog.dismissIfShowing();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selravan_activity_mapoffline);
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_title_tv)).setText("离线地图");
		searchLayout = findViewById(R.id.mapoffline_search_ll);
		searchEdit = (EditText) findViewById(R.id.mapoffline_search_et);
		findViewById(R.id.mapoffline_search_btn).setOnClickListener(this);
		localMapView = (ListView) findViewById(R.id.mapoffline_local_lv);
		hotCityView = (ListView) findViewById(R.id.mapoffline_hot_lv);
		// init runs before any query, so getAllUpdateInfo and getHotCityList below work on an
		// initialised map.
		offlineMap = new MKOfflineMap();
		offlineMap.init(this);
		// The local list is filled before the adapter is set and before refreshHotCityList, which
		// filters against it.
		refreshLocalMapList();
		localMapView.setAdapter(new OfflineCityAdapter(this));
		refreshHotCityList();
	}

	private void refreshLocalMapList() {
		localMapList.clear();
		// A null result leaves the list empty instead of failing.
		ArrayList<MKOLUpdateElement> all = offlineMap.getAllUpdateInfo();
		if (all != null)
			localMapList.addAll(all);
	}

	/** 热门城市中去掉已下载的 **/
	void refreshHotCityList() {
		// Cities are matched by cityID, not by name. With hot cities 131 and 289 and a local entry
		// for 131, only the name of 289 is shown.
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<MKOLSearchRecord> hot = offlineMap.getHotCityList();
		if (hot != null) {
			for (MKOLSearchRecord r : hot) {
				boolean local = false;
				for (MKOLUpdateElement e : localMapList) {
					if (e.cityID == r.cityID)
						local = true;
				}
				if (!local)
					names.add(r.cityName);
			}
		}
		hotCityView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** 开始下载一个城市 **/
	void startDownload(int cityID) {
		// The local list is reread after start, so the hot list is then rebuilt against the
		// updated local set.
		offlineMap.start(cityID);
		uiHandler.sendEmptyMessage(0);
		refreshLocalMapList();
		MapOfflineNotifier.notifyChanged(localMapView);
		refreshHotCityList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_bar_left_iv) {
			finish();
		} else if (id == R.id.mapoffline_search_btn) {
			// The query is the trimmed text of the search box. Each search builds a new dialog and
			// replaces the earlier reference.
			searchDialog = new SearchResultDialog(this, this, offlineMap.searchCity(searchEdit.getText()
					.toString().trim()));
			searchDialog.show();
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Every state change reloads the local list and notifies its view; type and state are not
		// inspected.
		refreshLocalMapList();
		MapOfflineNotifier.notifyChanged(localMapView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the offline map after the activity's own teardown.
		offlineMap.destroy();
	}
}
