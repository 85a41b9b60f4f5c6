/*
 * Lists classes by className with a check image on each row. The checked state comes from each
 * item's own isSelected flag, so several rows can be checked at once. The list is kept as passed
 * in, so the page changes isSelected on the shared items and then refreshes the adapter to redraw.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Clazz;

/**
 * 选择班级的列表: 每行班级名称, isSelected 的行显示选中标记。选中状态由页面改 Clazz.isSelected 后刷新。
 */
public class SelectClasssAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list object, so changes to it show after the next refresh.
	 */
	private List<Clazz> list;
	private Context context;

	public SelectClasssAdapter(List<Clazz> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_classs_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.class_name);
			holder.check = (ImageView) convertView.findViewById(R.id.class_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Clazz clazz = list.get(position);
		holder.name.setText(clazz.className);
		// The flag is read again on every bind, so a recycled row never keeps the previous item's
		// mark.
		holder.check.setVisibility(clazz.isSelected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
