/*
 * Lists fence reminder entries (WeiLan), each row showing the entry's content and date text. Rows
 * are recycled with a MyTag holder, so the two TextViews are looked up only when a row is first
 * inflated.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.WeiLan;

import java.util.ArrayList;

/**
 * 围栏提醒列表的adapter: 每行显示提醒内容和时间。列表按传入的对象使用, 不复制。
 */
public class AppFindChildAreaInfoAdapter extends BaseAdapter {

	private ArrayList<WeiLan> data;
	private Context context;

	public AppFindChildAreaInfoAdapter(ArrayList<WeiLan> data, Context context) {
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
		MyTag mytag;
		if (convertView == null) {
			// Inflating with a null parent means the layout_* attributes on the row's root are not
			// applied; the list gives the row its default layout params instead.
			convertView = LayoutInflater.from(context).inflate(R.layout.app_find_child_area_info_item, null);
			mytag = new MyTag();
			mytag.content = (TextView) convertView.findViewById(R.id.areainfo_content);
			mytag.time = (TextView) convertView.findViewById(R.id.areainfo_time);
			convertView.setTag(mytag);
		} else {
			mytag = (MyTag) convertView.getTag();
		}
		WeiLan weiLan = data.get(position);
		mytag.content.setText(weiLan.content);
		// The date is shown as the stored string, without parsing or formatting.
		mytag.time.setText(weiLan.date);
		return convertView;
	}

	static class MyTag {
		TextView content, time;
	}
}
