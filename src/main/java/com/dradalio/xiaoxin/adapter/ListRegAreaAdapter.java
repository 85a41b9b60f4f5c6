/*
 * Binds Area entries to single-line rows showing provinceName. That field holds the name at
 * whichever level the caller loaded. Rows are recycled, but the text view is looked up again on
 * each bind.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Area;

import java.util.ArrayList;

/**
 * 省、市、区选择列表: 每行一个地名(Area.provinceName)。
 * 与调用者共用同一个列表, 调用者填好后 notifyDataSetChanged。
 */
public class ListRegAreaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Area> list;

	public ListRegAreaAdapter(Context context, ArrayList<Area> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_regarea, parent, false);
		}
		TextView tv_area = (TextView) convertView.findViewById(R.id.tv_area);
		// The position indexes the shared list directly, so the list should not shrink without a
		// notifyDataSetChanged before the next layout.
		tv_area.setText(list.get(position).provinceName);
		return convertView;
	}
}
