/*
 * Binds News records to rows of a small image and a headline, recycling rows through a ViewHolder
 * held in the view tag. The list is read by reference, so the caller updates it and then calls
 * notifyDataSetChanged.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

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
 * 一天的新闻里头条以外的各条：小图和标题。
 */
public class NewsItemAdapter extends BaseAdapter {

	private Context context;
	private List<News> list;

	public NewsItemAdapter(Context context, List<News> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = list.get(position);
		holder.tv_title.setText(news.newsTitle);
		// A non-empty picUrl is a relative path under Global.baseURL and is loaded with loadimgAd.
		// A null or empty one sets the falsead placeholder, which also clears a picture a recycled
		// row still shows from an earlier item.
		if (news.picUrl != null && !news.picUrl.equals("")) {
			LoadingImgUtil.loadimgAd(Global.baseURL + news.picUrl, holder.iv_icon, null, true);
		} else {
			holder.iv_icon.setImageResource(R.drawable.falsead);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
	}
}
