/*
 * Horizontal class bar adapter whose positions are offset by one. Position 0 is the "全部" tab and
 * position i+1 is list item i. The selected field uses list indices, so -1 highlights the "全部"
 * tab.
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
import com.dradalio.xiaoxin.model.ClassInfo;

/**
 * 作业 / 通知页面的横向班级条: 第 0 项为“全部”, 之后每个班级一项(班级 i 在第 i+1 项)。
 * setSelected(i) 标出选中的班级, -1 为没有选中班级(“全部”)。
 */
public class ClassTabAdapter extends BaseAdapter {

	private Context context;
	private List<ClassInfo> list;
	/**
	 * The starting value -1 highlights the "全部" tab.
	 */
	private int selected = -1;

	public ClassTabAdapter(Context context, List<ClassInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged for the new colour to
	 * show.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The "全部" tab has no ClassInfo, so getItem(0) is null.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_tab, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.class_tab_name);
		name.setText(position == 0 ? context.getString(R.string.classarea_all) : list.get(position - 1).className);
		// Compares against list indices. Selected -1 matches position 0, and selected 2 matches
		// position 3.
		boolean isSelected = selected == position - 1;
		name.setTextColor(context.getResources().getColor(
				isSelected ? R.color.topic_main_green : R.color.contact_text));
		return convertView;
	}
}
