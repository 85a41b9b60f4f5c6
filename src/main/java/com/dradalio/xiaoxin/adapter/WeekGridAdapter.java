/*
 * Draws a grid of week numbers from a list of flags. Cell i is labelled i+1 and uses the selected
 * or normal background and text colour, depending on the flag at i. setData replaces the whole
 * list and redraws the grid.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 周次网格: 第 i 格为第 i+1 周, 选中的周以选中底色显示。
 */
public class WeekGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the grid shows no cells until setData is called.
	 */
	private List<Boolean> data = new ArrayList<Boolean>();

	public WeekGridAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Boolean> data) {
		this.data = data;
		// Without this call the grid would keep showing the old cell count and colours.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_week_grid, parent, false);
		}
		TextView week = (TextView) convertView.findViewById(R.id.tv_week_grid);
		// Week numbers start at 1, so position 0 shows "1".
		week.setText(String.valueOf(position + 1));
		// The flag is unboxed here, so every entry in the list must be non-null.
		boolean selected = data.get(position);
		week.setBackgroundResource(selected ? R.color.classarea_selected : R.color.classarea_normal);
		week.setTextColor(context.getResources().getColor(selected ? R.color.classarea_selected_text : R.color.classarea_normal_text));
		return convertView;
	}
}
