/*
 * Binds Questions records to two-line rows of title and asker, reusing recycled rows through a
 * ViewHolder stored as the view tag. The list is kept by reference, so later changes the caller
 * makes appear after notifyDataSetChanged.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Questions;

/**
 * 问答列表: 每行问题标题和提问人。
 */
public class ListQuestionsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Questions> list;

	public ListQuestionsAdapter(Context context, ArrayList<Questions> list) {
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_question_title);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_question_username);
			// The else branch reads this tag back, so a recycled row skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Questions q = list.get(position);
		// Both fields are set on every bind, so a recycled row never shows the previous question's
		// text.
		holder.tv_title.setText(q.title);
		holder.tv_username.setText(q.username);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_username;
	}
}
