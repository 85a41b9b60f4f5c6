/*
 * Lists star-show entries with a title, student name, class in parentheses, applause count and a
 * large picture. Taps on the row area and on the parsebtn image both go to one
 * VideoOnClickListener set through setVideoOnClickListener. Each tap passes a type (0 for the row,
 * 1 for the button), the row's applause TextView and the position, so the host can update the
 * count in place. Rows reuse a ViewHolder kept in the view tag.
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
import com.dradalio.xiaoxin.model.StarShowEntity;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class ShowListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<StarShowEntity> datalist = null;

	public ShowListViewAdapter(Context context,
			ArrayList<StarShowEntity> datalist) {
		this.datalist = datalist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StarShowEntity starshowdata = datalist.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.activity_starshow_item, null);
			viewHolder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewHolder.parsebtn = (ImageView) convertView
					.findViewById(R.id.parsebtn);
			viewHolder.starshow_icon = (ImageView) convertView
					.findViewById(R.id.starshow_icon);
			viewHolder.starshow_title = (TextView) convertView
					.findViewById(R.id.starshow_title);
			viewHolder.star_name_textview = (TextView) convertView
					.findViewById(R.id.star_name_textview);
			viewHolder.star_class_textview = (TextView) convertView
					.findViewById(R.id.star_class_textview);
			viewHolder.show_praise_textview = (TextView) convertView
					.findViewById(R.id.show_praise_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fresh listeners are made on every bind, so a reused row reports its current position and
		// its own applause view.
		viewHolder.item_left.setOnClickListener(new VideoOnClicItemkListener(0,
				viewHolder.show_praise_textview, position));
		viewHolder.parsebtn.setOnClickListener(new VideoOnClicItemkListener(1,
				viewHolder.show_praise_textview, position));
		// Text and image are bound only for a non-null entry.
		if (starshowdata != null) {
			viewHolder.starshow_title.setText(starshowdata.content);
			viewHolder.star_name_textview.setText(starshowdata.studentName);
			viewHolder.star_class_textview.setText("("+starshowdata.className+")");
			viewHolder.show_praise_textview.setText(starshowdata.applauses);
			// The pic value is passed as a complete address, with no base prefix added.
			LoadingImgUtil.loadimgBig(starshowdata.pic, viewHolder.starshow_icon, null,true);
			
		}
		return convertView;
	}

	/**
	 * Read at click time rather than at bind time, so setting it after rows exist still takes
	 * effect for them.
	 */
	private VideoOnClickListener videoOnClickListener;

	class ViewHolder {
		RelativeLayout item_left;
		ImageView parsebtn;
		ImageView starshow_icon;
		TextView starshow_title;
		TextView star_name_textview;
		TextView star_class_textview;
		TextView show_praise_textview;

	}

	public interface VideoOnClickListener {
		/**
		 * The type is 0 when the row body was tapped and 1 when the parse button was tapped.
		 */
		void onItemListener(int type,TextView parse,int position);
	}

	public void setVideoOnClickListener(VideoOnClickListener Listener) {
		this.videoOnClickListener = Listener;
	}

	/**
	 * Captures the tap type, the applause view and the position at bind time, and forwards all
	 * three to the adapter's listener on click.
	 */
	class VideoOnClicItemkListener implements View.OnClickListener {
		private int type;
		private int position;
		private int count;

		TextView show_praise_textview;

		public VideoOnClicItemkListener(int type,TextView show_praise,int position){
			this.type = type;
			this.show_praise_textview = show_praise;
			this.position = position;
			this.count = count;
		}

		@Override
		public void onClick(View v) {
			videoOnClickListener
					.onItemListener(type,show_praise_textview,position);
		}
	}
}
