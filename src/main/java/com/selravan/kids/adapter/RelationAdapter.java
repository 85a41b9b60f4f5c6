/*
 * Offers seven fixed KeyValue pairs, drawn as plain text views whose colors mark the single
 * selected entry. setSelected stores the position and redraws the list, and getSelectedRelation
 * returns that entry. The selection starts at 0, the first entry.
 */
package com.selravan.kids.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selravan.kids.model.KeyValue;

/**
 * 与宝贝的关系，点选一个
 */
public class RelationAdapter extends BaseAdapter {
	private final Context context;
	private final KeyValue[] relations = { new KeyValue("爸爸", "1"), new KeyValue("妈妈", "2"),
			new KeyValue("爷爷", "3"), new KeyValue("奶奶", "4"), new KeyValue("外公", "5"),
			new KeyValue("外婆", "6"), new KeyValue("其他", "7") };
	private int selected;

	public RelationAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The position must be 0 to 6; any other value makes getSelectedRelation throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public KeyValue getSelectedRelation() {
		return relations[selected];
	}

	@Override
	public int getCount() {
		return relations.length;
	}

	@Override
	public Object getItem(int position) {
		return relations[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as a TextView, and every property is set again because it may
		// still carry the colors of the row that was selected before.
		TextView tv = view == null ? new TextView(context) : (TextView) view;
		tv.setPadding(10, 20, 10, 20);
		tv.setText(relations[position].value);
		// The selected row gets the first color pair and every other row gets the second; all
		// values are opaque ARGB.
		tv.setBackgroundColor(position == selected ? 0xff4caf50 : 0xffeeeeee);
		tv.setTextColor(position == selected ? 0xffffffff : 0xff333333);
		return tv;
	}
}
