/*
 * Shows a list of User entries as friend-request rows, each with an avatar, a name, and either an
 * add button or a status label chosen by addGlag. getView reuses rows through a ViewWrepper kept
 * in the view tag. It sizes a left area to fill the row and a right area to the width given to the
 * constructor, and attaches fresh click listeners on every bind. Add-button clicks go to the
 * onItemClickListener and right-area clicks go to the onRightItemClickListener, both with the row
 * position; each listener field is read only when a click happens, so it may be set after rows
 * exist.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class AddFriendListAdapter extends BaseAdapter {
	private ArrayList<User> list;
	private Context ctx;
	/**
	 * Width given to the right area of every row through LinearLayout.LayoutParams, so it is in
	 * pixels.
	 */
	private int mRightWidth = 0;
	private onRightItemClickListener myListener = null;
	private onItemClickListener mListener = null;
	
	public AddFriendListAdapter(ArrayList<User> list, Context ctx,
			int rightWidth) {
		this.ctx = ctx;
		this.list = list;
		mRightWidth = rightWidth;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewWrepper viewWrepper = null;
		final User user = list.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.addfriend_item, null);
			viewWrepper = new ViewWrepper();

			viewWrepper.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewWrepper.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			viewWrepper.pic = (SvgImageView) convertView
					.findViewById(R.id.item_avatar);
			viewWrepper.name = (TextView) convertView
					.findViewById(R.id.item_nickname);
			viewWrepper.yesno = (TextView)convertView.findViewById(R.id.yesno);
			viewWrepper.add = (Button) convertView.findViewById(R.id.add);
			convertView.setTag(viewWrepper);
		} else {
			viewWrepper = (ViewWrepper) convertView.getTag();
		}

		// addGlag "0" shows the add button, "1" shows 已接受 (accepted), and any other value shows
		// 已拒绝 (rejected). Both labels hide the button.
		if(user.addGlag.equals("0")){
			// The listener is rebuilt on each bind, so a recycled row reports its current position
			// rather than the one it was first made for.
			viewWrepper.add.setOnClickListener(new MyOnClickItem(position));
			viewWrepper.yesno.setVisibility(View.GONE);
			viewWrepper.add.setVisibility(View.VISIBLE);
		}else if(user.addGlag.equals("1")){
			viewWrepper.yesno.setVisibility(View.VISIBLE);
			viewWrepper.yesno.setText("已接受");
			viewWrepper.add.setVisibility(View.GONE);
		}else{
			viewWrepper.yesno.setVisibility(View.VISIBLE);
			viewWrepper.yesno.setText("已拒绝");
			viewWrepper.add.setVisibility(View.GONE);
		}
		
		// A null or empty image path falls back to the bundled falseimg drawable; otherwise the
		// path is appended to Global.baseURL.
		if(user.userImageUrl!=null&&!user.userImageUrl.equals("")){
			LoadingImgUtil.loadimg(Global.baseURL + user.userImageUrl, viewWrepper.pic, null,
					false);
		}else{
			viewWrepper.pic.setImageResource(R.drawable.falseimg);
		}
		
		viewWrepper.name.setText(user.fullName);
		// The left area fills the row while the right area takes exactly mRightWidth, so a width
		// of 0 gives the right area no space.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		viewWrepper.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.FILL_PARENT);
		viewWrepper.item_right.setLayoutParams(lp2);

		viewWrepper.item_right
				.setOnClickListener(new MyOnRightClickItem(position));
		return convertView;

	}

	static class ViewWrepper {
		RelativeLayout item_left;
		RelativeLayout item_right;
		public SvgImageView pic;
		public TextView name;
		public Button add;
		public TextView yesno;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		myListener = listener;
	}

	private class MyOnRightClickItem implements View.OnClickListener {
		private int position;

		public MyOnRightClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (myListener != null) {
				myListener.onRightItemClick(v, position);
			}
		}
	}

	public interface onItemClickListener {
		void onItemClick(View v, int position);
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mListener = listener;
	}

	private class MyOnClickItem implements View.OnClickListener {
		private int position;

		public MyOnClickItem(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(v, position);
			}
		}
	}

}
