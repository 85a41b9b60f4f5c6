/*
 * Shows each place as its name above its address and reads SearchActivity.poiInfos afresh on every
 * call. After changing that list the activity must call notifyDataSetChanged, so the row count and
 * the rows stay in step.
 */
package com.selravan.kids.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.model.PoiItem;

/** 地点搜索结果：名称和地址 **/
class PoiResultAdapter extends BaseAdapter {
	final SearchActivity activity;

	PoiResultAdapter(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.poiInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.poiInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused, and only their two texts are replaced.
		if (view == null)
			view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		PoiItem poi = activity.poiInfos.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(poi.name);
		((TextView) view.findViewById(android.R.id.text2)).setText(poi.address);
		return view;
	}
}
