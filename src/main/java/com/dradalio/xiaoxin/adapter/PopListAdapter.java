/*
 * Shows a string array as centred, fixed-height text rows built in code and highlights the row at
 * selectIndex. Only getView reads selectIndex, so the highlight moves only after the caller sets
 * it and refreshes the list.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉选择框的列表：每行一个名称，选中的一行用主色标出。
 */
public class PopListAdapter extends BaseAdapter {

	private Context context;
	private String[] data;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public PopListAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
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
			// 40 dp converted to pixels for this screen, e.g. 120 px at a density of 3.
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
					context.getResources().getDisplayMetrics());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		tv.setText(data[position]);
		// Text and background colours are set for every row, not only the selected one, so a
		// recycled row that was highlighted goes back to dark text on white.
		tv.setTextColor(position == selectIndex ? 0xFF1E90FF : 0xFF333333);
		tv.setBackgroundColor(position == selectIndex ? 0xFFE8F1FB : 0xFFFFFFFF);
		return tv;
	}
}
