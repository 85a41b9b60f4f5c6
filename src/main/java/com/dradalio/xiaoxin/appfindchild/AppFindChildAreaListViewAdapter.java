/*
 * Supplies one list row per AppFindChildAreaData, inflated from app_find_child_area_list_item,
 * showing only that entry's railingName. The constructor keeps the caller's list itself, so after
 * the owner changes the list and calls notifyDataSetChanged, the count and rows follow those
 * changes.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.AppFindChildAreaData;

import java.util.ArrayList;

/**
 * 围栏管理的adapter
 * 
 */
public class AppFindChildAreaListViewAdapter extends BaseAdapter {

	// 定义Context
	private Context context;
	private ArrayList<AppFindChildAreaData> data;

	/**
     * 构造
     * 
     * @param context
     * 
     */
    public AppFindChildAreaListViewAdapter(Context context,
            ArrayList<AppFindChildAreaData> datas)
    {
    	this.data = datas;
        this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MyTag mytag;
		AppFindChildAreaData areaData = data.get(position);
		// A recycled row already carries its MyTag holder, so inflation and the findViewById
		// lookup happen only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_find_child_area_list_item, null);
			mytag = new MyTag();
			mytag.area_name_text = (TextView) convertView.findViewById(R.id.area_name_text);
			convertView.setTag(mytag);
		} else {
			mytag = (MyTag) convertView.getTag();
		}

		// A null list entry is skipped, and the row is returned without its text being set.
		if (areaData != null) {
			mytag.area_name_text.setText(areaData.railingName);
		}
		return convertView;
	}

	static class MyTag {
		TextView area_name_text;
	}

}
