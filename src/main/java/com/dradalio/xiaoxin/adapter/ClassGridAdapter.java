/*
 * Grid adapter for choosing classes. Each cell shows a ClassInfo's className. Its background and
 * text colours follow that item's isSelected flag, so toggling the flag and refreshing the grid
 * changes the look.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.ClassInfo;

/**
 * 选择班级的网格: 每格一个班级名称, isSelected 的格子以选中底色显示。
 */
public class ClassGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ClassInfo> list;

	public ClassGridAdapter(Context context, ArrayList<ClassInfo> list) {
		this.context = context;
		// A null list becomes an empty one, so getCount never fails.
		this.list = list == null ? new ArrayList<ClassInfo>() : list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_grid, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_class_grid_name);
		ClassInfo info = list.get(position);
		name.setText(info.className);
		// Both colours are set on every bind, so a recycled cell never keeps the previous item's
		// selected look.
		name.setBackgroundResource(info.isSelected ? R.color.classarea_selected : R.color.classarea_normal);
		name.setTextColor(context.getResources().getColor(info.isSelected ? R.color.classarea_selected_text : R.color.classarea_normal_text));
		return convertView;
	}
}
