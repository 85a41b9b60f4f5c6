/*
 * Dialog that lists offline-map search records, placed directly under the activity's search
 * layout. On creation it sets the layout, sizes and positions its window, then filters out cities
 * already in the local list before binding the rest to a search adapter. Empty or null results
 * send message 0 to the activity's UI handler and show a toast.
 */
package com.selravan.kids.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.selravan.kids.R;
import com.selravan.kids.extra.ToastUtil;

import java.util.ArrayList;

public class SearchResultDialog extends Dialog{
	private ListView listView;
	OfflineSearchAdapter searchAdapter;
	private ArrayList<MKOLSearchRecord> records;
	final MapOfflineActivity mapActivity;
	public SearchResultDialog(MapOfflineActivity n, Activity a, ArrayList<MKOLSearchRecord> records) {
		super(a);
		this.mapActivity = n;
        this.records = records;
    }


	/**
	 * 设置dialog所在window属性
	 */
	public void setupWindow() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);  
		DisplayMetrics dm = new DisplayMetrics();
		mapActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Needs the search layout already measured and laid out, otherwise width and location read
		// as zero.
		lp.width = mapActivity.searchLayout.getWidth();
		int[] location = new int[2];  
		mapActivity.searchLayout.getLocationInWindow(location);  
		// Fills the screen below the search bar: with a 1920-pixel screen, a bar top of 300 and a
		// bar height of 100, the height is 1520 and y is 400.
		lp.height = dm.heightPixels  - location[1] - mapActivity.searchLayout.getHeight();
		lp.y = location[1] + mapActivity.searchLayout.getHeight();
		dialogWindow.setAttributes(lp);

		// A ColorDrawable of 0 is fully transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
	
	/**
	 * 加载并绑定查询结果
	 */
	public void loadSearchResults()  {
		listView = (ListView) findViewById(R.id.searchListView);		
		//重新遍历过滤已下载的城市
		ArrayList<MKOLSearchRecord> res = new ArrayList<MKOLSearchRecord>();
		if(records != null) {
			res.addAll(records);
			// Iterates this.records while removing from the copy res, so no list is modified
			// during its own iteration. Each local element removes every record with the same city
			// ID.
			for(MKOLUpdateElement d : mapActivity.localMapList) {
				for(MKOLSearchRecord o : this.records) {
					if(d.cityID == o.cityID) {
						res.remove(o);
					}
				}
			}
			// An empty result still reaches the adapter code below, so the list is bound with no
			// rows.
			if(res.isEmpty()) {
				mapActivity.uiHandler.sendEmptyMessage(0);
				ToastUtil.show(mapActivity.getApplicationContext(), "您已下载该城市的离线地图");
			}
		}else {
			mapActivity.uiHandler.sendEmptyMessage(0);
			ToastUtil.show(mapActivity.getApplicationContext(), "请检查输入是否有误");
			// With null records no adapter is set, and the list stays empty.
			return;
		}
		searchAdapter = new OfflineSearchAdapter(mapActivity);
		searchAdapter.setData(res);
		listView.setAdapter(searchAdapter);
	}

	/**
	 * 销毁dialog
	 */
	public void dismissIfShowing() {
		if(this.isShowing()) {
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selravan_dialog_mapoffline);
		// setContentView must come first because loadSearchResults finds the list view inside that
		// layout.
		setupWindow();
		loadSearchResults();
	}
	
}
