/*
 * Binds NoticeItem records to notice rows, filling title, class, time and content and colouring
 * the title by read state. The caller supplies the list through the constructor or setItems and
 * registers the two listener interfaces. getView wires each row's click and delete button to those
 * listeners and passes the row position, so the caller looks up the item itself. The stored user
 * role decides on every bind whether the delete button is shown.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.NoticeItem;
import com.dradalio.xiaoxin.util.UserPrefs;

/**
 * 作业 / 班级通知列表: 每行标题(未读为深色、已读为灰色)、班级、时间和正文开头;
 * 教师的每行有删除按钮。点一行交给 OnItemClickListener, 删除交给 OnDeleteListener。
 */
public class HomeworkListAdapter extends BaseAdapter {

	/**
	 * Called with the adapter position of the row whose delete button was pressed; the adapter
	 * itself removes nothing.
	 */
	public interface OnDeleteListener {
		void deleteItem(int position);
	}

	public interface OnItemClickListener {
		void clickItem(View view, int position);
	}

	private Context context;
	private List<NoticeItem> items;
	private OnDeleteListener deleteListener;
	private OnItemClickListener itemClickListener;

	public HomeworkListAdapter(Context context, List<NoticeItem> items) {
		this.context = context;
		setItems(items);
	}

	/** 显示这个列表(null 为空列表) */
	public void setItems(List<NoticeItem> items) {
		// A null argument becomes an empty list, so getCount and getView never see null; a
		// non-null list is kept by reference, and nothing here calls notifyDataSetChanged.
		this.items = items == null ? new ArrayList<NoticeItem>() : items;
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		deleteListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as given with no holder, so each child view is looked up
			// again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_notice, parent, false);
		}
		NoticeItem item = items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tx_name);
		TextView className = (TextView) convertView.findViewById(R.id.homework_class);
		TextView time = (TextView) convertView.findViewById(R.id.homework_time);
		TextView content = (TextView) convertView.findViewById(R.id.homework_content);
		Button delete = (Button) convertView.findViewById(R.id.homework_delete);

		title.setText(item.title);
		// Read items use notifyNumBackgroundColor and unread ones use contact_text; the colour is
		// set on every bind because a recycled row still carries the previous item's colour.
		title.setTextColor(context.getResources().getColor(
				item.isRead ? R.color.notifyNumBackgroundColor : R.color.contact_text));
		// A null class name or date is shown as empty text.
		className.setText(item.className == null ? "" : item.className);
		time.setText(item.createDate == null ? "" : item.createDate);
		content.setText(item.content);

		// Only a role equal to 教师, ignoring case, shows the delete button; any other role hides it
		// with GONE so it takes no space. The listener is set again on each bind so the captured
		// position matches the current item.
		if (UserPrefs.getInstance(context).getUserRole().equalsIgnoreCase("教师")) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.deleteItem(position);
					}
				}
			});
		} else {
			delete.setVisibility(View.GONE);
		}
		// The final copy lets the click handler pass the row view itself to clickItem.
		final View row = convertView;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.clickItem(row, position);
				}
			}
		});
		return convertView;
	}
}
