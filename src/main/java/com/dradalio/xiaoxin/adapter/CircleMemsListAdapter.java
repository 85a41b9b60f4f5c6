/*
 * Shows CircleMems members as group_item rows with a nickname and an avatar. A new row's views are
 * cached in a ViewWrepper tag. Recycled rows copy them back into the adapter fields pic, name and
 * item_left, which hold the current row's views for the rest of getView.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.CircleMems;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class CircleMemsListAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<CircleMems> list;
	/**
	 * Shared by all getView calls and reassigned at the start of each, so they point at one row at
	 * a time.
	 */
	ImageView pic;
	TextView name;
	RelativeLayout item_left;

	public CircleMemsListAdapter(ArrayList<CircleMems> list, Context ctx) {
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
		CircleMems circleMems = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.group_item, null);
			pic = (ImageView) convertView.findViewById(R.id.item_avatar);
			name = (TextView) convertView.findViewById(R.id.item_nickname);
			item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			convertView.setTag(new ViewWrepper(name, pic,item_left));
		} else {
			ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
			name = wrepper.name;
			pic = wrepper.pic;
			item_left = wrepper.item_left;
		}
		name.setText(circleMems.userName);
		// A null or empty img shows the falseimg drawable; otherwise the path is appended to
		// Global.baseURL and loaded. The else branch matters for recycled rows, which would
		// otherwise keep the previous member's avatar.
		if (circleMems.img != null && !circleMems.img.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + circleMems.img, pic,
					null, false);
		}else{
			pic.setImageResource(R.drawable.falseimg);
		}
		return convertView;
	}

	static class ViewWrepper {
		private TextView name;
		private ImageView pic;
		private RelativeLayout item_left;
		public ViewWrepper(TextView name, ImageView pic,RelativeLayout item_left) {
			this.name = name;
			this.pic = pic;
			this.item_left = item_left;
		}
	}
}
