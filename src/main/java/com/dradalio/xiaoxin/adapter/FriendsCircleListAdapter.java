/*
 * Binds FriendsCricleListUser posts to feed rows showing the poster's avatar and name, a publish
 * date, collapsible text with smileys, a nine-cell image grid, like and comment counts, and a
 * delete button on the viewer's own posts. Like, delete and text taps go through
 * CommentsOnClickListener. Long presses go through CommentsOnLongClickListener. Both forward to
 * callbacks the host registers with the two setters, and taps carry an action code. Avatar taps
 * open a personal feed screen only when the adapter was built with flag true, and grid taps open
 * ClazzPhotoActivity with the tapped index.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.found.FriendsPersonalCricleActivity;
import com.dradalio.xiaoxin.model.FriendsCricleListUser;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.ninegridview.Image;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendsCircleListAdapter extends BaseAdapter {

	public ArrayList<FriendsCricleListUser> data;
	Context context;
	/**
	 * When true, tapping an avatar opens that poster's personal feed; when false, avatar taps do
	 * nothing.
	 */
	private boolean flag;
	private SmileyParser smileyParser;
	private CommentsButtonOnClickListener cbOnClickListener;
	private CommentsButtonOnLongClickListener cbOnLongClickListener;
	/**
	 * Current user's id, read once from UserPreference at construction; posts whose userId equals
	 * it show the delete button.
	 */
	private String uid = "";

	public FriendsCircleListAdapter(ArrayList<FriendsCricleListUser> data,
			Context context, boolean flag) {
		this.data = data;
		this.context = context;
		this.flag = flag;
		smileyParser = new SmileyParser(context);
		uid = UserPreference.getInstance(context).getUid();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Child views of one row, kept in the row's tag so they are looked up only on inflation.
	 */
	public static class ViewHolder {
		public TextView username;
		public SvgImageView heardImage;
		public CollapsibleTextView tv;
		public ImageButton button;
		public TextView publisshtime;
		public TextView praise_count;
		public TextView comment_count;
		public RelativeLayout praise_button;
		public RelativeLayout delete_button;
		public LinearLayout onclicklayout;
		public NineGridlayout nineGrid;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FriendsCricleListUser user = data.get(position);
		ViewHolder viewHolder;
		// A null convertView means a new row: inflate it and cache its children in a ViewHolder.
		// Otherwise the holder is taken from the recycled row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friendscircle_list_items, null);
			viewHolder = new ViewHolder();
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.friendscircle_username);
			viewHolder.heardImage = (SvgImageView) convertView
					.findViewById(R.id.friendscircle_heardimage);
			viewHolder.tv = (CollapsibleTextView) convertView
					.findViewById(R.id.content);
			viewHolder.publisshtime = (TextView) convertView
					.findViewById(R.id.publish_time);
			viewHolder.praise_count = (TextView) convertView
					.findViewById(R.id.praise_count);
			viewHolder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			viewHolder.praise_button = (RelativeLayout) convertView
					.findViewById(R.id.praise_button);
			viewHolder.delete_button = (RelativeLayout) convertView
					.findViewById(R.id.delete_button);
			viewHolder.onclicklayout = (LinearLayout) convertView
					.findViewById(R.id.friendscircle_itemOnclick_layout);
			viewHolder.nineGrid = (NineGridlayout) convertView
					.findViewById(R.id.iv_ngrid_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.username.setText(user.fullName);
		// createTime is split on spaces and only its first part, the date, is used. When that
		// equals today's date in yyyy-MM-dd form, the label becomes "今天" followed by today's date
		// with its first five characters (year and dash) removed, leaving MM-dd. Any other date is
		// shown whole.
		String[] sdd = user.createTime.split(" ");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (sdd[0].trim().equals(df.format(new Date()).trim())) {
			viewHolder.publisshtime.setText("今天" + df.format(new Date()).substring(5));
		} else {
			viewHolder.publisshtime.setText(sdd[0]);
		}

		// 设置用户头像
		displayImg(user.eventOwnerImage, viewHolder.heardImage);
		viewHolder.heardImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target screen receives a User built from the post's name, avatar and owner
				// id under "user", plus the string "2" under "flag".
				if (flag) {
					User userfid = new User();
					userfid.fullName = user.fullName;
					userfid.userImageUrl = user.eventOwnerImage;
					userfid.userId = user.userId;
					Intent intent = new Intent(context,
							FriendsPersonalCricleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", userfid);
					bundle.putSerializable("flag", "2");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		// 设置九宫格图片
		if (null != user.eventImage && !user.eventImage.equals("")) {
			viewHolder.nineGrid.setVisibility(View.VISIBLE);
			// eventImage holds semicolon-separated relative paths, and each is prefixed with
			// Global.baseURL, so "a.jpg;b.jpg" yields two grid images.
			String[] picUrlStr = user.eventImage.split(";");
			ArrayList<Image> itemList = new ArrayList<Image>();
			for (int i = 0; i < picUrlStr.length; i++) {
				Image image = new Image(Global.baseURL + picUrlStr[i], 0, 0);
				itemList.add(image);
			}

			viewHolder.nineGrid.setImagesData(itemList);
		} else {
			viewHolder.nineGrid.setVisibility(View.GONE);
		}

		// 设置删除按键
		if (user.userId.equals(uid)) {
			viewHolder.delete_button.setVisibility(View.VISIBLE);
			viewHolder.delete_button.setOnClickListener(new CommentsOnClickListener(user,
					position, viewHolder.delete_button, viewHolder.praise_count, 1));
		} else {
			viewHolder.delete_button.setVisibility(View.GONE);
		}

		// 设置文本内容
		if (null != user.eventInfo && !user.eventInfo.equals("")) {
			viewHolder.tv.setVisibility(View.VISIBLE);
			// A tap on the text forwards action code 2 with no count view; a long press forwards
			// the text view to the long-click callback.
			viewHolder.tv.setOnClickListener(new CommentsOnClickListener(user,
					position, viewHolder.delete_button, null, 2));
			viewHolder.tv.setDesc(smileyParser.replace(user.eventInfo),
					TextView.BufferType.NORMAL);
			viewHolder.tv.setOnLongClickListener(new CommentsOnLongClickListener(user, 
					position, viewHolder.tv));
		} else {
			viewHolder.tv.setVisibility(View.GONE);
		}

		// Counts come from the post as strings and are shown as received.
		viewHolder.praise_count.setText(user.favouriteNum);
		viewHolder.comment_count.setText(user.commentNum);

		// isFavourite "0" shows the unliked background and "1" the liked one; any other value
		// leaves the background unchanged.
		if (user.isFavourite.equals("0")) {
			viewHolder.praise_button.setBackgroundResource(R.drawable.zan);
		} else if (user.isFavourite.equals("1")) {
			viewHolder.praise_button
					.setBackgroundResource(R.drawable.new_commentpress);
		}

		// 点赞
		if (null != user.favouriteNum && !user.favouriteNum.equals("")) {
			viewHolder.praise_button.setOnClickListener(new CommentsOnClickListener(user,
					position, viewHolder.praise_button, viewHolder.praise_count, 0));
		} else {
			viewHolder.praise_button.setOnClickListener(null);
		}

		viewHolder.nineGrid
				.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Bundle b = new Bundle();
						b.putInt("ID", position);
						b.putString("pics", user.eventImage);
						Utils.startActivity(context, ClazzPhotoActivity.class, b);

					}
				});

		return convertView;
	}

	/**
	 * Loads a relative avatar path from Global.baseURL, or shows the falseimg placeholder when the
	 * path is null or empty.
	 */
	private void displayImg(String face, ImageView user_iocn) {
		if (null != face && !face.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + face, user_iocn,
					null, false);
		} else {
			user_iocn.setImageResource(R.drawable.falseimg);
		}
	}

	/**
	 * Captures one row's post, position, target view, count view and action code (0 from the like
	 * button, 1 from delete, 2 from the text), so a click can be forwarded to cbOnClickListener.
	 */
	class CommentsOnClickListener implements View.OnClickListener {

		private FriendsCricleListUser user;
		private int position;
		private RelativeLayout imagebtn;
		private TextView textview;
		private int k;

		public CommentsOnClickListener(FriendsCricleListUser user, int position,
				RelativeLayout imagebtn2, TextView textview, int k) {
			this.user = user;
			this.position = position;
			this.imagebtn = imagebtn2;
			this.textview = textview;
			this.k = k;
		}

		@Override
		public void onClick(View v) {
			// The callback is read at click time, so it can be registered after rows are bound;
			// with none set, the click does nothing.
			if (cbOnClickListener != null) {

				cbOnClickListener.onItemClick(user, position, imagebtn,
						textview, k);
			}

		}

	}
	
	class CommentsOnLongClickListener implements View.OnLongClickListener {

		private FriendsCricleListUser user;
		private int position;
		private CollapsibleTextView textview;

		public CommentsOnLongClickListener(FriendsCricleListUser user, int position,
				CollapsibleTextView textview2) {
			this.user = user;
			this.position = position;
			this.textview = textview2;
		}

		@Override
		public boolean onLongClick(View v) {
			if (cbOnLongClickListener != null) {

				cbOnLongClickListener.onItemLongClick(user, position, textview);
			}
			// Returning false leaves the long press unconsumed, so the view may still deliver a
			// click when released.
			return false;
		}

	}

	/**
	 * Receives like, delete and text taps, with k telling which. textview is the count view for
	 * likes and deletes, or null for text taps.
	 */
	public interface CommentsButtonOnClickListener {
		void onItemClick(FriendsCricleListUser user, int postion, RelativeLayout imagebtn,
				TextView textview, int k);
	}

	public void setCommentsButtonOnClickListener(
			CommentsButtonOnClickListener listener) {
		this.cbOnClickListener = listener;

	}
	
	/**
	 * Receives long presses on a post's text, together with the text view that was pressed.
	 */
	public interface CommentsButtonOnLongClickListener {
		void onItemLongClick(FriendsCricleListUser user, int postion, CollapsibleTextView textview);
	}

	public void setCommentsButtonOnLongClickListener(
			CommentsButtonOnLongClickListener listener) {
		this.cbOnLongClickListener = listener;

	}

}
