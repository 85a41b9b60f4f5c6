/*
 * Shows a fixed grid of thirty numbered cells, 1 to 30, coloured from a Boolean list supplied
 * through setList. Cells within the list's length are yellow when their flag is true and white
 * when it is false. Cells past the list's end are grey and disabled. With no list, or an empty
 * one, every cell is plain white. setList only stores the reference, so the caller must refresh
 * the view for a new list to show.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

import java.util.ArrayList;

/**
 *  周视图
 * 
 */
public class WeekCountAdapter extends BaseAdapter {
	private ArrayList<Boolean> list;
	private Context context;

	public WeekCountAdapter(Context context) {
		this.context = context;
	}
	public void setList(ArrayList<Boolean> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		// The count is always 30, whatever the list's size.
		return 30;
	}

	@Override
	public Integer getItem(int position) {
		// Cell labels are 1-based: position 0 shows "1".
		return position+1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.weekcount_item, null);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.ll_count = (LinearLayout) convertView.findViewById(R.id.ll_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Enabled state is reset first because a recycled cell may have been disabled as an
		// out-of-range cell.
		holder.ll_count.setEnabled(true);
		holder.count.setEnabled(true);
		if (list != null  && list.size() >0) {
			// For example, a list of 20 flags colours cells 1–20 by their flags and greys out
			// cells 21–30.
			if(position + 1 > list.size()){
				holder.count.setText(getItem(position) + "");
				holder.ll_count.setBackgroundResource(R.color.grey);
				holder.ll_count.setEnabled(false);
				holder.count.setEnabled(false);
			}else{
				holder.count.setText(getItem(position) + "");
				if(list.get(position) == true){
					holder.ll_count.setBackgroundResource(R.color.yellow);
					holder.count.setSelected(true);
				}else{
					holder.ll_count.setBackgroundResource(R.color.white);
					holder.count.setSelected(false);
				}
			}
		} else {
			holder.count.setText(getItem(position) + "");
			holder.ll_count.setBackgroundResource(R.color.white);
			holder.count.setSelected(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView count;
		LinearLayout ll_count;
	}
}
