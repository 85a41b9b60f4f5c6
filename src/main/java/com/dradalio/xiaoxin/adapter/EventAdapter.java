/*
 * Adapter for the class-time feed. Each row shows the author, the text with smileys, an image
 * grid, date and time parts cut from createTime, like and comment counts, and a delete button.
 * Taps on the row, comment and like areas, and long presses on the row, are forwarded with the row
 * position to listeners the screen sets. Image taps open ClazzPhotoActivity. Delete calls
 * ClassTimeActivity.deleteEvent directly and is offered only when the signed-in user is a teacher
 * who wrote the item and the context is that activity.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.ClassTimeActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.model.EventItem;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
import com.dradalio.xiaoxin.view.NoScrollGridView;

/**
 * 旧班级时光页面的动态列表。点击、长按、评论、点赞交给页面设置的监听;
 * 教师自己发的动态可以删除(交给 ClassTimeActivity.deleteEvent)。
 */
public class EventAdapter extends BaseAdapter {

	/** 某一行上的操作, position 为这一行在列表中的位置 */
	public interface EventListener {
		/**
		 * v is the view that was tapped.
		 */
		void onEvent(View v, int position);
	}

	private Context context;
	private List<EventItem> list;
	private SmileyParser smileyParser;
	/**
	 * Each listener may be null; events for a missing listener are dropped.
	 */
	private EventListener itemClickListener;
	private EventListener longClickListener;
	private EventListener commentListener;
	private EventListener favouriteListener;

	public EventAdapter(Context context, List<EventItem> list) {
		this.context = context;
		this.list = list;
		// Created once per adapter and reused on every bind to turn eventInfo text into smiley
		// spans.
		smileyParser = new SmileyParser(context);
	}

	public void setEventItemClickListener(EventListener listener) {
		itemClickListener = listener;
	}

	public void setEventLongClickListener(EventListener listener) {
		longClickListener = listener;
	}

	public void setEventCommentListener(EventListener listener) {
		commentListener = listener;
	}

	public void setEventFavouriteListener(EventListener listener) {
		favouriteListener = listener;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_clazztime, parent, false);
			holder = new ViewHolder();
			holder.right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.avatar = (ImageView) convertView.findViewById(R.id.usericon);
			holder.name = (TextView) convertView.findViewById(R.id.username);
			holder.className = (TextView) convertView.findViewById(R.id.clazzname);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
			holder.grid = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.timetitle);
			holder.titleDay = (TextView) convertView.findViewById(R.id.timeday);
			holder.titleYear = (TextView) convertView.findViewById(R.id.timeyear);
			holder.time = (TextView) convertView.findViewById(R.id.time_day);
			holder.date = (TextView) convertView.findViewById(R.id.time_year);
			holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
			holder.zan = (ImageView) convertView.findViewById(R.id.zan);
			holder.zanNum = (TextView) convertView.findViewById(R.id.zannum);
			holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
			holder.commentNum = (TextView) convertView.findViewById(R.id.commentnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final EventItem item = list.get(position);

		holder.name.setText(item.fullName);
		holder.className.setText(item.className);
		// Empty or null text hides the whole content block, so a recycled row does not show the
		// previous item's text.
		if (item.eventInfo != null && !item.eventInfo.equals("")) {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.content.setDesc(smileyParser.replace(item.eventInfo), TextView.BufferType.NORMAL);
		} else {
			holder.contentLayout.setVisibility(View.GONE);
		}
		if (item.eventImage != null && !item.eventImage.equals("")) {
			holder.grid.setVisibility(View.VISIBLE);
			// A new ImageAdapter is built on every bind from the raw eventImage string.
			holder.grid.setAdapter(new ImageAdapter(context, item.eventImage));
			holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// The photo screen gets the tapped index under "ID" and the full eventImage
					// string under "pics".
					Bundle b = new Bundle();
					b.putInt("ID", index);
					b.putString("pics", item.eventImage);
					Utils.startActivity(context, ClazzPhotoActivity.class, b);
				}
			});
		} else {
			holder.grid.setVisibility(View.GONE);
		}

		// 日期标题只在与上一条不是同一天时显示
		String time = item.createTime == null ? "" : item.createTime;
		String day = time.length() >= 10 ? time.substring(0, 10) : time;
		String prev = position > 0 && list.get(position - 1).createTime != null
				? list.get(position - 1).createTime : "";
		// The date header shows on the first row and wherever the previous item's createTime does
		// not start with this item's day. This groups correctly only if the list is ordered by
		// time.
		if (position == 0 || !prev.startsWith(day)) {
			holder.titleLayout.setVisibility(View.VISIBLE);
			holder.titleDay.setText(time.length() >= 10 ? time.substring(5, 10) : time);
			holder.titleYear.setText(time.length() >= 4 ? time.substring(0, 4) : "");
		} else {
			holder.titleLayout.setVisibility(View.GONE);
		}
		// Anything shorter than 16 characters has no time part, so the field is blank.
		holder.time.setText(time.length() >= 16 ? time.substring(11, 16) : "");
		// Joins the month and day with a dot, taken from characters 5-6 and 8-9.
		holder.date.setText(time.length() >= 10 ? time.substring(5, 7) + "." + time.substring(8, 10) : "");

		if (item.avatar != null && !item.avatar.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + item.avatar, holder.avatar, null, false);
		} else {
			holder.avatar.setImageResource(R.drawable.falseimg);
		}

		// Comparing with the literal first makes a null isFavourite show the unpressed icon.
		if ("1".equals(item.isFavourite)) {
			holder.zan.setBackgroundResource(R.drawable.new_commentpress);
		} else {
			holder.zan.setBackgroundResource(R.drawable.zan);
		}
		holder.zanNum.setText(item.favouriteNum);
		holder.commentNum.setText(item.commentNum);

		// 只有教师能删除自己发的动态
		String uid = UserPrefs.getInstance(context).getUid();
		if (UserPrefs.getInstance(context).getUserRole().equals("教师") && uid.equals(item.userId)
				&& context instanceof ClassTimeActivity) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ClassTimeActivity) context).deleteEvent(item.eventId, position);
				}
			});
		} else {
			holder.delete.setVisibility(View.GONE);
			// Clears the handler so that a recycled row cannot delete the previous item.
			holder.deleteLayout.setOnClickListener(null);
		}

		// RowListener keeps the listener held at bind time, so a listener set later takes effect
		// on a row only after it is bound again. The long-click handler below reads the field when
		// pressed.
		holder.right.setOnClickListener(new RowListener(itemClickListener, position));
		holder.right.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null) {
					longClickListener.onEvent(v, position);
				}
				// Always consumes the long press, even without a listener, so a normal click does
				// not also fire.
				return true;
			}
		});
		holder.commentLayout.setOnClickListener(new RowListener(commentListener, position));
		holder.zanLayout.setOnClickListener(new RowListener(favouriteListener, position));
		return convertView;
	}

	/**
	 * Binds one listener to one row position so the three click areas share a single class.
	 */
	private static class RowListener implements View.OnClickListener {
		private EventListener listener;
		private int position;

		RowListener(EventListener listener, int position) {
			this.listener = listener;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onEvent(v, position);
			}
		}
	}

	static class ViewHolder {
		LinearLayout right, contentLayout;
		ImageView avatar, delete, zan;
		TextView name, className, titleDay, titleYear, time, date, zanNum, commentNum;
		CollapsibleTextView content;
		NoScrollGridView grid;
		RelativeLayout titleLayout, deleteLayout, zanLayout, commentLayout;
	}
}
