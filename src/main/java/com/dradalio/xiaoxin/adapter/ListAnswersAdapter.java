/*
 * Binds Answer records to rows showing the answerer name, the answer text and, when the answer has
 * a photo URL, the loaded image. Row views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the view lookups.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Answer;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 一个问题的回答：回答人、内容，有图片时显示图片。
 */
public class ListAnswersAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Answer> list;

	public ListAnswersAdapter(Context context, ArrayList<Answer> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_answer, parent, false);
			holder = new ViewHolder();
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
			holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
			// Storing the holder as the tag is what lets the else branch recover it from a
			// recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Answer answer = list.get(position);
		// The name is prefixed with the label 回答者: on every bind.
		holder.tv_username.setText("回答者:" + answer.anwsername);
		holder.tv_contents.setText(answer.contents);
		// A null or empty photourl hides the image with GONE. Otherwise the image is set back to
		// VISIBLE, because a recycled row may have been hidden for an earlier item. The URL goes
		// to the loader as is, with no base prefix.
		if (TextUtils.isEmpty(answer.photourl)) {
			holder.img_content.setVisibility(View.GONE);
		} else {
			holder.img_content.setVisibility(View.VISIBLE);
			LoadingImgUtil.loadimg(answer.photourl, holder.img_content, null);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_username, tv_contents;
		ImageView img_content;
	}
}
