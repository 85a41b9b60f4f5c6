/*
 * Shows Clazz entries as rows with an avatar image from Utils.getClassColor and the class name.
 * The name area is hidden when the name is empty.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.Utils;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

	/**
	 * Package-level view fields reused by getView. Each call points them at the children of the
	 * row being bound, taken from its ViewWrepper tag.
	 */
	SvgImageView pic;
	TextView name;
	private Context ctx;
	RelativeLayout item_left;
	private ArrayList<Clazz> list;

	public GroupListAdapter(ArrayList<Clazz> list, Context ctx) {
		super();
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.group_item,
					null);
			pic = (SvgImageView) convertView.findViewById(R.id.item_avatar);
			name = (TextView) convertView.findViewById(R.id.item_nickname);
			item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			ViewWrepper wrepper = new ViewWrepper(name, pic, item_left);
			convertView.setTag(wrepper);
		} else {
			ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
			name = wrepper.name;
			pic = wrepper.pic;
			item_left = wrepper.item_left;
		}
		// The avatar drawable is fetched again on each bind and is set before the name check, so
		// it applies to every row.
		pic.setImageResource(Utils.getClassColor());
		// An empty className hides the whole left area, and the name text keeps whatever the view
		// held before.
		if (!(list.get(position).className.equals(""))) {
			item_left.setVisibility(View.VISIBLE);
			name.setText(list.get(position).className);
		} else {
			item_left.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Row tag holding the name, avatar and left-area views.
	 */
	static class ViewWrepper {
		private TextView name;
		private SvgImageView pic;
		private RelativeLayout item_left;

		public ViewWrepper(TextView name, SvgImageView pic, RelativeLayout item_left) {
			super();
			this.name = name;
			this.pic = pic;
			this.item_left = item_left;
		}
	}
}
