/*
 * Base for the filter strips: a subclass supplies only getName, while rows, counts and the
 * selection colour live here. One selected index, -1 for none, picks the main colour; every other
 * item uses dark blue.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 同步课堂横向筛选条(版本、年级、科目、学期)共用的适配器: 每项一个名字, 选中的一项用主色。
 */
abstract class FilterListViewAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	/**
	 * -1 matches no item, so nothing is highlighted at first.
	 */
	private int selectIndex = -1;

	FilterListViewAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/** 这一项显示的名字 */
	abstract String getName(T item);

	/**
	 * Does not refresh the strip; the caller must call notifyDataSetChanged for the change to
	 * show.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a position.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_online_filter, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.online_filter_name);
		name.setText(getName(list.get(position)));
		name.setTextColor(context.getResources().getColor(
				position == selectIndex ? R.color.main_color : R.color.dark_blue));
		return convertView;
	}
}
