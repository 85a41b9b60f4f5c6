/*
 * Lists nearby points of interest for choosing a circle's location. Each row is built in code as a
 * padded TextView rather than inflated from a layout. A row shows the place's name, and its
 * address on a second line when there is one.
 */
package com.dradalio.xiaoxin.cricle;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

/**
 * 选择圈子位置的列表：每行显示一个周边地点的名称和地址。
 */
public class CircleCreateLocationAdapter extends BaseAdapter {

	private ArrayList<PoiInfo> data;
	private Context context;

	public CircleCreateLocationAdapter(ArrayList<PoiInfo> data, Context context) {
		this.data = data;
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
		TextView text;
		if (convertView == null) {
			text = new TextView(context);
			// Converts 12 density-independent pixels to pixels, so density 3.0 gives 36; the cast
			// drops any fraction.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, pad, pad, pad);
			convertView = text;
		} else {
			// getView only ever creates TextViews, so any recycled convert view can be cast
			// directly.
			text = (TextView) convertView;
		}
		PoiInfo info = data.get(position);
		// A null or empty address shows just the name.
		text.setText(info.address == null || info.address.length() == 0 ? info.name : info.name + "\n" + info.address);
		return convertView;
	}
}
