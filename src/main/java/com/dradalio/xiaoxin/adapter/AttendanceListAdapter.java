/*
 * Feeds a list of Attendance records to a list view as attendance_item rows, each showing a label
 * and a time. getView inflates a row once, keeps its two text views in a ViewWrepper tag, and
 * reads them back when the row is recycled.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Attendance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttendanceListAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<Attendance> list;
	/**
	 * Reassigned at the start of every getView call, so they only refer to the row being bound in
	 * that call.
	 */
	private TextView tv_type, tv_time;

	public AttendanceListAdapter(ArrayList<Attendance> list, Context ctx) {
		this.ctx = ctx;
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
		if (convertView == null) { 
			// 使用自定义的attendance_item作为Layout
			convertView = LayoutInflater.from(ctx).inflate(R.layout.attendance_item, null);
			// 初始化组件
			tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// 设置一个ViewWrepper类，用来放入tag中
			convertView.setTag(new ViewWrepper(tv_type, tv_time));
		} else {
			ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
			tv_type = wrepper.tv_type;
			tv_time = wrepper.tv_time;
		}
		try {
			// 根据position获得相应的Data
			Attendance  attendance = list.get(position);
			// Type "1" defaults to "进校" and any other type, null included, to "出校". A non-empty
			// creator replaces either default, since "".endsWith(x) is true only when x is empty.
			if ("1".equals(attendance.type)) {
				if(attendance.creator != null &&!"".endsWith(attendance.creator)){
					tv_type.setText(attendance.creator);
				}else{
					tv_type.setText("进校");
				}
			} else {
				if(attendance.creator != null &&!"".endsWith(attendance.creator)){
					tv_type.setText(attendance.creator);
				}else{
					tv_type.setText("出校");
				}
				
			}

			// Parsing and then formatting with the same pattern drops any text after the minutes,
			// such as trailing seconds. An unparseable or null time falls into the catch below and
			// blanks the time view.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(attendance.time);
			String sDate = sdf.format(date);
			tv_time.setText(sDate);
		} catch (Exception e) {
			tv_time.setText("");
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewWrepper {
		private TextView tv_type;
		private TextView tv_time;

		public ViewWrepper(TextView tv_type, TextView tv_time) {
			this.tv_type = tv_type;
			this.tv_time = tv_time;
		}
	}
}
