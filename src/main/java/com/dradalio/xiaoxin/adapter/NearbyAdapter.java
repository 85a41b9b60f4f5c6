/*
 * Binds PhotoItem records to rows of avatar, full name, distance and tutor information, with a
 * ViewHolder in the view tag for recycled rows. An avatar comes from a path joined to the API base
 * URL, and a bundled default is used when the item has none.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.PhotoItem;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 附近的人列表: 头像、名字、距离(米)和导师介绍。列表按传入的对象使用, 不复制。
 */
public class NearbyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoItem> list;

	public NearbyAdapter(Context context, ArrayList<PhotoItem> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.nearby_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.nearby_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.nearby_name);
			holder.distance = (TextView) convertView.findViewById(R.id.nearby_distance);
			holder.info = (TextView) convertView.findViewById(R.id.nearby_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem item = list.get(position);
		holder.name.setText(item.fullName);
		// The distance value is shown with 米 appended, e.g. 350 shows as 350米; no unit conversion
		// happens here.
		holder.distance.setText(item.distance + "米");
		holder.info.setText(item.tutorInfo);
		// A null or empty userImageUrl sets photo_default, which also replaces an avatar a
		// recycled row still shows.
		if (item.userImageUrl == null || item.userImageUrl.equals("")) {
			holder.avatar.setImageResource(R.drawable.photo_default);
		} else {
			// replaceAll removes one trailing slash from UrlApi, so base "x/" and path "/y" join
			// as "x/y" rather than with a double slash.
			LoadingImgUtil.loadimg(Global.UrlApi.replaceAll("/$", "") + item.userImageUrl, holder.avatar, null);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name, distance, info;
	}
}
