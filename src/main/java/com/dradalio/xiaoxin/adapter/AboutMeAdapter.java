/*
 * Binds a list of LostInfo records to rows built from fragment_aboutme_item. getView inflates a
 * row once and keeps its child views in a ViewHolder stored as the row's tag. On every call it
 * refills those views from the record at that position: description, age, sex label, child name,
 * first picture and missing time.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.LostInfo;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AboutMeAdapter extends BaseAdapter {
	Context mContext = null;
	ArrayList<LostInfo> infos = null;

	public AboutMeAdapter(Context cxt, ArrayList<LostInfo> lostinfos) {
		mContext = cxt;
		infos = lostinfos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public LostInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_aboutme_item, null);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.gendar = (TextView) convertView.findViewById(R.id.gendar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.missingTime = (TextView) convertView.findViewById(R.id.missingTime);
			holder.icon = (SvgImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LostInfo info = getItem(position);
		holder.detail.setText(info.content);
		// Age gets the 岁 (years) suffix, so an age of 7 is shown as "7岁".
		holder.age.setText(info.childAge + "岁");
		// childSex "1" maps to boy (男孩) and "0" to girl (女孩); childSex must not be null because
		// equals is called on it.
		if (info.childSex.equals("1")) {
			holder.gendar.setText("男孩");
		} else if (info.childSex.equals("0")) {
			holder.gendar.setText("女孩");
		}
		// picUrl holds one or more paths separated by ';', and only the first is shown. For
		// example, "a.jpg;b.jpg" loads Global.baseURL + "a.jpg"; without a ';' the whole string is
		// used.
		String url[] = info.picUrl.split(";");
		LoadingImgUtil.loadimg(Global.baseURL+url[0], holder.icon, null, false);
		holder.name.setText(info.childName);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Parsing and formatting with the same pattern rewrites missingTime in a fixed form;
			// parse reads from the start and ignores trailing text, so seconds after the minutes
			// are dropped.
			holder.missingTime.setText(s.format(s.parse(info.missingTime)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView detail;
		TextView age;
		TextView gendar;
		TextView name;
		TextView missingTime;
		SvgImageView icon;
	}
}
