/*
 * Binds FootBallNews records used as assignments to rows of first picture, title, student name,
 * date and an htmlPart excerpt. Rows are recycled through a ViewHolder kept as the view tag. Every
 * bind sets each of these fields again, so nothing from the item a recycled row showed before
 * stays visible.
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
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 足球作业列表：第一张图片(picUrl 用 ";" 分隔)、标题、学生、日期、内容。
 */
public class ListFootBallTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FootBallNews> list;

	public ListFootBallTaskAdapter(Context context, ArrayList<FootBallNews> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_football_task, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FootBallNews task = list.get(position);
		holder.tv_title.setText(task.title);
		holder.tv_name.setText(task.studentName);
		String time = task.createTime == null ? "" : task.createTime;
		// Shows at most the first ten characters of createTime; null becomes empty text, which
		// avoids calling length() on null.
		holder.tv_time.setText(time.length() > 10 ? time.substring(0, 10) : time);
		// htmlPart is passed as a plain String, so any markup in it is shown as literal text.
		holder.tv_desc.setText(task.htmlPart);
		// Only the first semicolon-separated entry is used, e.g. "x.png;y.png" gives "x.png"; a
		// null picUrl gives an empty path and the falseimg placeholder.
		String pic = task.picUrl == null ? "" : task.picUrl.split(";")[0];
		if (!pic.equals("")) {
			// The relative path is joined to Global.baseURL before loading.
			LoadingImgUtil.loadimg(Global.baseURL + pic, holder.iv_icon, null, true);
		} else {
			holder.iv_icon.setImageResource(R.drawable.falseimg);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title, tv_name, tv_time, tv_desc;
	}
}
