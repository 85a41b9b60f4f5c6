/*
 * Binds PointItem records to rows of type name, time and score, with a ViewHolder in the view tag
 * so recycled rows skip the view lookups.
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
import com.dradalio.xiaoxin.model.PointItem;

/**
 * 积分明细列表: 每行事由、时间和分值。
 */
public class PointsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PointItem> list;

	public PointsAdapter(Context context, ArrayList<PointItem> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, parent, false);
			holder = new ViewHolder();
			holder.typeName = (TextView) convertView.findViewById(R.id.tv_point_type);
			holder.createTime = (TextView) convertView.findViewById(R.id.tv_point_time);
			holder.score = (TextView) convertView.findViewById(R.id.tv_point_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointItem item = list.get(position);
		// All three fields are set on every bind, so a recycled row shows none of the previous
		// item's text.
		holder.typeName.setText(item.typeName);
		holder.createTime.setText(item.createTime);
		// A plus sign is put before every score, e.g. 5 shows as +5; the value itself is not
		// otherwise formatted.
		holder.score.setText("+" + item.score);
		return convertView;
	}

	static class ViewHolder {
		TextView typeName;
		TextView createTime;
		TextView score;
	}
}
