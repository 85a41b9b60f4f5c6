/*
 * Popup list adapter over a fixed array of names. A single selected index, -1 for none, decides
 * which row gets the selected background and text colour. Changing the selection refreshes the
 * list immediately.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 弹出列表(周次、班级名称): 每行一个名称, 选中的一行以选中底色显示。
 */
public class ClassNameAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	/**
	 * -1 matches no row, so nothing is highlighted until a selection is made.
	 */
	private int selectedPosition = -1;

	public ClassNameAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// Redraws the visible rows, so the new highlight appears without the caller refreshing.
		notifyDataSetChanged();
	}

	/**
	 * Same as setSelectedPosition.
	 */
	public void setSelectedIndex(int index) {
		setSelectedPosition(index);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_name, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_class_name_item);
		name.setText(names[position]);
		boolean selected = position == selectedPosition;
		name.setBackgroundResource(selected ? R.color.classarea_selected : R.color.classarea_normal);
		name.setTextColor(context.getResources().getColor(selected ? R.color.classarea_selected_text : R.color.classarea_normal_text));
		return convertView;
	}
}
