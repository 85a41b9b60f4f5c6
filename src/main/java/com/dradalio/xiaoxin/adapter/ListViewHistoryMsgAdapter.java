/*
 * Builds swipeable conversation rows from a left panel as wide as the list and a right panel
 * rightWidth wide, laid side by side, so scrolling the row sideways reveals the right panel. Each
 * bind scrolls the row back to the start and fills title, text, time and icon. It also reads the
 * unread count from Global.UpdateMsg, keyed by fromId. A click on the right panel goes to the
 * listener with the row position, and removing the item is left to that listener.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 会话列表: 每行是一个会话的最后一条消息(标题、内容、时间、未读数), 左滑露出右边的删除按钮。
 * 未读数取自 Global.UpdateMsg。
 */
public class ListViewHistoryMsgAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HisMsg> list;
	/**
	 * Width in pixels given to the right panel on every bind.
	 */
	private int rightWidth;
	private onRightItemClickListener mListener = null;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public ListViewHistoryMsgAdapter(Context context, ArrayList<HisMsg> list, int rightWidth) {
		this.context = context;
		this.list = list;
		this.rightWidth = rightWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_msg, parent, false);
			holder = new ViewHolder();
			holder.item_left = convertView.findViewById(R.id.item_left);
			holder.item_right = convertView.findViewById(R.id.item_right);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左边占满列表宽度, 右边宽 rightWidth
		int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		// The parent width is 0 before the list has been laid out, so the screen width is used
		// then. Because the left panel takes the full width, the right panel stays off screen
		// until the row is scrolled.
		holder.item_left.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		holder.item_right.setLayoutParams(new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		// Clears any swipe left from the item this recycled row showed before, so every row starts
		// with the right panel hidden.
		convertView.scrollTo(0, 0);

		HisMsg msg = list.get(position);
		holder.tv_title.setText(msg.msgTitle);
		holder.tv_msg.setText(msg.msgText);
		holder.tv_time.setText(msg.msgTime);
		// A non-empty msgImg is a relative path joined to Global.baseURL; otherwise the default
		// message icon is set.
		if (msg.msgImg != null && !"".equals(msg.msgImg)) {
			LoadingImgUtil.loadimg(Global.baseURL + msg.msgImg, holder.iv_icon, null);
		} else {
			holder.iv_icon.setImageResource(R.drawable.msg_default_icon);
		}
		// A missing entry or a count of 0 or less hides the badge; counts above 99 show as 99+,
		// e.g. 150 shows 99+ and 7 shows 7.
		Integer count = Global.UpdateMsg.get(msg.fromId);
		if (count != null && count > 0) {
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_count.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			holder.tv_count.setVisibility(View.GONE);
		}
		// Set again on every bind so the captured position belongs to the current item, not the
		// one the recycled row showed before.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		View item_left;
		View item_right;
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_msg;
		TextView tv_time;
		TextView tv_count;
	}
}
