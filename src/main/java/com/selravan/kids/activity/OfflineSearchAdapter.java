/*
 * Lists city search results for MapOfflineActivity. setData swaps in a new result list and
 * redraws, and tapping a row starts the download of that city through the activity.
 */
package com.selravan.kids.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.util.ArrayList;

/** 离线地图搜索结果，点一项开始下载该城市 **/
class OfflineSearchAdapter extends BaseAdapter {
	final MapOfflineActivity mapActivity;
	private ArrayList<MKOLSearchRecord> data = new ArrayList<MKOLSearchRecord>();

	OfflineSearchAdapter(MapOfflineActivity mapActivity) {
		this.mapActivity = mapActivity;
	}

	void setData(ArrayList<MKOLSearchRecord> data) {
		// The given list is kept by reference, not copied, and must be non-null because getCount
		// reads its size.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mapActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
		final MKOLSearchRecord record = data.get(position);
		((TextView) view).setText(record.cityName);
		// The listener is set again on every bind, so a recycled row downloads the city it now
		// shows, not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapActivity.startDownload(record.cityID);
			}
		});
		return view;
	}
}
