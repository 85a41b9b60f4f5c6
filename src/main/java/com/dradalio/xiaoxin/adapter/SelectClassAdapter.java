/*
 * Backs a single-choice list of Clazz rows. getView fills each recycled row with the item's
 * subjectName and shows the check image only on the row whose position equals index. The caller
 * picks a row with setIndex and then has to refresh the list itself.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Clazz;

/**
 * 选择科目的列表(单选): 每行科目名称, 第 index 行显示选中标记; index 为 -1 时没有选中的行。
 */
public class SelectClassAdapter extends BaseAdapter {

	private ArrayList<Clazz> list;
	private Context context;
	/**
	 * -1 matches no position, so no row shows a check mark until setIndex is called.
	 */
	private int index = -1;

	public SelectClassAdapter(ArrayList<Clazz> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only stores the index and does not call notifyDataSetChanged, so visible rows keep their old
	 * mark until the adapter is refreshed.
	 */
	public void setIndex(int index) {
		this.index = index;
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_classs_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.class_name);
			holder.check = (ImageView) convertView.findViewById(R.id.class_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).subjectName);
		// INVISIBLE rather than GONE keeps the image's space, so names stay aligned whether a row
		// is checked or not.
		holder.check.setVisibility(position == index ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
