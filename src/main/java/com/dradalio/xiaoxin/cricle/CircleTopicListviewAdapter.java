/*
 * Turns a list of CircleAndTopicModel into topic rows. getView reuses inflated rows through a
 * ViewHolder tag, loads the avatar and the first topic picture, formats the creation time, and
 * passes row clicks to the listener set through setInterfaceOnItemClickListener. Each row's
 * original title styling is captured once at inflation so it can be restored when a recycled row
 * shows a topic with a picture.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.view.CollapsibleTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi")
public class CircleTopicListviewAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, and getCount reads its size on every call.
	 */
	private ArrayList<CircleAndTopicModel> data;
	private Context context;
	/**
	 * sdf prints month and day without leading zeros, while sdf1 parses the server's timestamp
	 * layout; both use the default locale.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("M月d日");
	SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean groupisCrate;
	
	@SuppressLint("ResourceAsColor")
	private static class ViewHolder {
		private LinearLayout circle_topic_list_itemlayout;
		private SvgImageView image_heard;
		private TextView topic_name_title;
		private TextView topic_time_title;
		private RelativeLayout topic_image_layout;
		private ImageView topic_image_imageview;
		private TextView desc_title_one;
		/**
		 * Background, colors and padding below are snapshots of the title's layout styling, taken
		 * before any binding changes it.
		 */
		private Drawable desc_title_one_background;
		private ColorStateList desc_title_one_colors;
		private int[] desc_title_one_padding;
		private TextView desc_title_two;
		private CollapsibleTextView desc_textview;
		private TextView praise_textview;
		private TextView share_textview;
	}

	public CircleTopicListviewAdapter(ArrayList<CircleAndTopicModel> data,
			Context c , boolean flag) {
		this.data=data;
		this.context=c;
		this.groupisCrate=flag;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final CircleAndTopicModel dateModel=data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_topic_listview_item, null);

			holder.circle_topic_list_itemlayout=(LinearLayout)convertView.findViewById(R.id.circle_topic_list_itemlayout);
			holder.image_heard = (SvgImageView) convertView.findViewById(R.id.image_heard);
			holder.topic_name_title=(TextView) convertView.findViewById(R.id.topic_name_title);
			holder.topic_time_title=(TextView) convertView.findViewById(R.id.topic_time_title);
			holder.topic_image_layout=(RelativeLayout) convertView.findViewById(R.id.topic_image_layout);
			holder.topic_image_imageview = (ImageView) convertView.findViewById(R.id.topic_image_imageview);
			holder.desc_title_one=(TextView) convertView.findViewById(R.id.desc_title_one);
			// The snapshot is taken right after inflation, while the title still has its layout
			// styling, so restoring it undoes the flat styling a no-picture row applied earlier.
			holder.desc_title_one_background = holder.desc_title_one.getBackground();
			holder.desc_title_one_colors = holder.desc_title_one.getTextColors();
			holder.desc_title_one_padding = new int[] {holder.desc_title_one.getPaddingLeft(), holder.desc_title_one.getPaddingTop(),
					holder.desc_title_one.getPaddingRight(), holder.desc_title_one.getPaddingBottom()};
			holder.desc_title_two=(TextView) convertView.findViewById(R.id.desc_title_two);
			holder.desc_textview = (CollapsibleTextView) convertView.findViewById(R.id.desc_textview);
			holder.praise_textview=(TextView) convertView.findViewById(R.id.praise_textview);
			holder.share_textview=(TextView) convertView.findViewById(R.id.share_textview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * item点击事件
		 */
		holder.circle_topic_list_itemlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemClickListener(position);
				}
			}
		});
		/**
		 * 设置头像
		 */
		LoadingImgUtil.loadimg(Global.baseURL+dateModel.img, holder.image_heard, null);
		// topicPic holds ";"-separated picture paths, and only the first is shown; for example
		// "a.jpg;b.jpg" loads baseURL + "a.jpg".
		String picStrArray[] = dateModel.topicPic.split(";");
		// With no picture, the image is hidden and the title is flattened to a transparent
		// background, dark blue text and zero padding.
		if (dateModel.topicPic != null && !dateModel.topicPic.equals("")) {
			holder.topic_image_imageview.setVisibility(View.VISIBLE);
			holder.desc_title_one.setBackground(holder.desc_title_one_background);
			holder.desc_title_one.setTextColor(holder.desc_title_one_colors);
			holder.desc_title_one.setPadding(holder.desc_title_one_padding[0], holder.desc_title_one_padding[1],
					holder.desc_title_one_padding[2], holder.desc_title_one_padding[3]);
			LoadingImgUtil.loadimg(Global.baseURL+picStrArray[0], holder.topic_image_imageview, null);
		} else {
			holder.topic_image_imageview.setVisibility(View.GONE);
			holder.desc_title_one.setBackgroundResource(R.color.transparent);
			holder.desc_title_one.setTextColor(context.getResources().getColor(R.color.dark_blue));
			holder.desc_title_one.setPadding(0, 0, 0, 0);
		}
		holder.topic_name_title.setText(dateModel.publisher);
		try {
			// Only the first 19 characters, the "yyyy-MM-dd HH:mm:ss" part, are parsed, so any
			// trailing suffix is ignored. On a ParseException the time text is left unchanged.
			Date date=sdf1.parse(dateModel.createTime.substring(0, 19));
			holder.topic_time_title.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.desc_title_one.setText(dateModel.topicName);
		holder.desc_textview.setDesc(dateModel.topicDesc, TextView.BufferType.NORMAL);
		holder.praise_textview.setText(dateModel.responseNum);
		holder.share_textview.setText(dateModel.shareNum);
		// These two visibilities are set the same way for every row, whatever the data.
		holder.topic_image_layout.setVisibility(View.VISIBLE);
		holder.desc_title_two.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * msg.obj must be a HashMap holding a TextView under "desc" and a String under "text"; the
	 * handler writes that text into that view.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> hash = (HashMap<String, Object>) msg.obj;
			TextView textview = (TextView) hash.get("desc");
			String t = (String) hash.get("text");
			textview.setText(t);
		}
	};
	

	/**
	 * Callback that receives the position of a clicked row.
	 */
	public interface OnInterfaceItemClickListener {
		void itemClickListener(int position);
	}

	private OnInterfaceItemClickListener listener; // 回调函数

	/**
	 * Replaces any earlier listener, and passing null turns row clicks off.
	 */
	public void setInterfaceOnItemClickListener(
			OnInterfaceItemClickListener listtenr) {
		this.listener = listtenr;
	}
}
