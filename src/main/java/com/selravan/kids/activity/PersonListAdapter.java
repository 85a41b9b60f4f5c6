/*
 * Feeds the child picker from AppState.terminals and adds one closing row for all children. The
 * shared list is read on every call, so the picker reflects changes once notifyDataSetChanged is
 * called.
 */
package com.selravan.kids.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.MetaDataUtil;

/**
 * 孩子列表，最后一行是“所有人”
 */
class PersonListAdapter extends BaseAdapter {
	final MyMainActivity activity;
	final Context context;

	PersonListAdapter(MyMainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		// One extra row: 2 terminals give 3 rows, and the third is the all row.
		return AppState.terminals.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The all row has no terminal, so getItem returns null for it.
		return position < AppState.terminals.size() ? AppState.terminals.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view).setText(position < AppState.terminals.size() ? MetaDataUtil
				.getTerminalName(AppState.terminals.get(position).terminalid) : "所有人");
		return view;
	}
}
