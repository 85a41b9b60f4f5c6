/*
 * Binds News records to rows of title, shortened date and description. The type fixed at
 * construction decides whether an image column appears. Rows are recycled through a ViewHolder in
 * the view tag.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 校园资讯(type 0)和系统通知(type 1)的列表：标题、日期、摘要；资讯还显示它的图片，没有图片时显示默认图。
 */
public class ListSchoolNewsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<News> list;
	/**
	 * A value of 1 hides the image on every row; any other value shows it.
	 */
	private int type;

	public ListSchoolNewsAdapter(Context context, ArrayList<News> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_news, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = list.get(position);
		holder.tv_title.setText(news.newsTitle);
		String time = news.newsTime == null ? "" : news.newsTime;
		// At most the first ten characters of newsTime are shown, and null becomes empty text.
		holder.tv_time.setText(time.length() > 10 ? time.substring(0, 10) : time);
		holder.tv_desc.setText(news.desc);
		if (type == 1) {
			// GONE rather than INVISIBLE lets the text take the image's space.
			holder.iv_icon.setVisibility(View.GONE);
		} else {
			// Visibility is restored on each bind because a recycled view may have been hidden. A
			// non-empty picUrl is joined to Global.baseURL and loaded with loadimgAd; otherwise
			// falsead is shown so the previous item's picture does not stay.
			holder.iv_icon.setVisibility(View.VISIBLE);
			if (news.picUrl != null && !news.picUrl.equals("")) {
				LoadingImgUtil.loadimgAd(Global.baseURL + news.picUrl, holder.iv_icon, null, true);
			} else {
				holder.iv_icon.setImageResource(R.drawable.falsead);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title, tv_time, tv_desc;
	}
}
