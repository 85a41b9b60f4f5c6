/*
 * ListView adapter that reads SafetyActivity.fencingList on every call, so after the field is
 * replaced the list only updates once notifyDataSetChanged is called.
 */
package com.selravan.kids.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.net.FencingListResult;

/**
 * 安全区域：名称、形状大小、中心地址
 */
class FencingListAdapter extends BaseAdapter {
	final SafetyActivity activity;
	final Context context;

	FencingListAdapter(SafetyActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so the list is empty before the first reply.
		return activity.fencingList == null ? 0 : activity.fencingList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.fencingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycles the row passed in; only new rows are inflated.
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.selravan_item_fencing, parent, false);
		// Type 1 is a circle shown by radius, e.g. 半径500米; any other type shows width×height, e.g.
		// 300米×200米. A null address shows blank rather than the text null.
		FencingListResult f = activity.fencingList.get(position);
		((TextView) view.findViewById(R.id.fencing_name_tv)).setText(f.fencingname);
		((TextView) view.findViewById(R.id.fencing_size_tv)).setText(f.fencingtype == 1 ? "半径" + f.radius
				+ "米" : f.width + "米×" + f.height + "米");
		((TextView) view.findViewById(R.id.fencing_address_tv)).setText(f.address == null ? "" : f.address);
		return view;
	}
}
