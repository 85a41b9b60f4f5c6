/*
 * Shows the schoolName of each Clazz as a centred 40 dp text row created in code, with no layout
 * file and no selection highlight.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.model.Clazz;

/**
 * 校园达人选择学校的下拉列表：每行一个学校名称。
 */
public class PopStarShowListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Clazz> list;

	public PopStarShowListAdapter(Context context, ArrayList<Clazz> list) {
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
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// Colours are fixed when the view is created and no row is ever highlighted, so a
			// recycled view needs only new text.
			tv.setTextColor(0xFF333333);
			tv.setBackgroundColor(0xFFFFFFFF);
			// 40 dp in pixels for the current density, e.g. 80 px at density 2.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					context.getResources().getDisplayMetrics());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		// The school name is the only value that changes per item, so it is the only thing reset
		// when a view is reused.
		tv.setText(list.get(position).schoolName);
		return tv;
	}
}
