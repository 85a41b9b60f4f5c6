/*
 * Shows users as rows with an avatar and full name, adding a role label for teachers and parents.
 * Child views found at inflation are wrapped in a ViewWrepper and stored as the row tag, then read
 * back when the row is reused. The adapter fields pic, name and item_left hold only the views of
 * the row being bound in the current getView call.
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
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class SearchFriendAdapter extends BaseAdapter {
	private ArrayList<User> list;
	private Context ctx;
	ImageView pic;
	TextView name;
	RelativeLayout item_left;

	public SearchFriendAdapter(ArrayList<User> list, Context ctx) {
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
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		final User user = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.group_item, null);
			this.pic = (ImageView) convertView.findViewById(R.id.item_avatar);
			this.name = (TextView) convertView
					.findViewById(R.id.item_nickname);
			this.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			convertView.setTag(new ViewWrepper(name, pic, item_left));
		} else {
			ViewWrepper wrepper = (ViewWrepper) convertView.getTag();
			this.name = wrepper.name;
			this.pic = wrepper.pic;
			this.item_left=wrepper.item_left;
		}
		// Records on the image view which avatar path this reused row was last bound to.
		pic.setTag(user.userImageUrl);
		// A null or empty path shows the placeholder. Otherwise the path is appended to
		// Global.baseURL and loaded.
		if (user.userImageUrl != null && !user.userImageUrl.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl,
					pic, null, false);
		} else {
			pic.setImageResource(R.drawable.falseimg);
		}
		// The role is matched exactly. Any other value shows the name without a suffix.
		if (user.totalRole.equals("教师")) {
			name.setText(user.fullName + "(" + "教师" + ")");
		} else if (user.totalRole.equals("家长")) {
			name.setText(user.fullName + "(" + "家长" + ")");
		} else {
			name.setText(user.fullName);
		}
		return convertView;
	}

	/**
	 * Static, so it holds the three views without referring back to the adapter.
	 */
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
