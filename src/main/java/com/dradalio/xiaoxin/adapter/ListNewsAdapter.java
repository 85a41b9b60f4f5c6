/*
 * Shows news groups (OutNews), one row per group. The first News item of a group fills the row's
 * title, date and picture. When the group holds more items, they are listed in a nested
 * NoScrollListView through NewsItemAdapter, and tapping one opens DetailNewsActivity with that
 * item's code, URL, picture and title.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.model.OutNews;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ListNewsAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<OutNews> data;
	/**
	 * Holds the tail list of the group bound most recently; each bind of a group with several
	 * items replaces it.
	 */
	private List<News> datab;

	public ListNewsAdapter(Context ctx, ArrayList<OutNews> data) {
		this.mContext = ctx;
		this.data = data;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.lv_news = (NoScrollListView) convertView.findViewById(R.id.lv_news);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches read listNews.get(0), so every group needs at least one item. A group of
		// exactly one item keeps the nested list hidden.
		if (data.get(position).listNews.size()<=1) {
			News news = data.get(position).listNews.get(0);
			holder.lv_news.setVisibility(View.GONE);
			holder.tv_title.setText(news.newsTitle);
			// Times longer than ten characters are cut to their first ten, the date part; shorter
			// ones are shown whole.
			if (news.newsTime.length()>10) {
				holder.tv_time.setText(news.newsTime.substring(0, 10));
			}else{
				holder.tv_time.setText(news.newsTime);
			}
			if (news.picUrl != null && !news.picUrl.equals("")) {
				LoadingImgUtil.loadimgAd( Global.baseURL + news.picUrl, holder.iv_icon, null, true);
				System.out.println("Global.baseURL+news.picUrl9999999999"+Global.baseURL + news.picUrl);
			}else {
				holder.iv_icon.setImageResource(R.drawable.falsead);
				System.out.println("222222222222222");
			}
		}else {
			News news = data.get(position).listNews.get(0);//头部
			holder.lv_news.setVisibility(View.GONE);
			holder.tv_title.setText(news.newsTitle);
			if (news.newsTime.length()>10) {
				holder.tv_time.setText(news.newsTime.substring(0, 10));
			}else{
				holder.tv_time.setText(news.newsTime);
			}
			if (news.picUrl != null && !news.picUrl.equals("")) {
				LoadingImgUtil.loadimgAd( Global.baseURL + news.picUrl, holder.iv_icon, null, true);
			}else {
				holder.iv_icon.setImageResource(R.drawable.falsead);
				System.out.println("228888888888882");
			}
			holder.lv_news.setVisibility(View.VISIBLE);
			// subList(1, size) skips the head item already shown in the row, so nested position p
			// corresponds to listNews index p + 1, which the click handler below relies on.
			datab = data.get(position).listNews.subList(1, data.get(position).listNews.size());
			holder.lv_news.setAdapter(new NewsItemAdapter(mContext,datab));
			//点击事件
			holder.lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int positiontwo, long id) {
					News news = data.get(position).listNews.get(positiontwo+1);
					if (news != null) {
						Intent intent = new Intent(mContext,DetailNewsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("newsCode", news.newsCode);
						bundle.putString("url", news.url);
						System.out.println("url--item111"+news.url);
						// The detail page gets the second picture path, picUrl2, prefixed with
						// Global.baseURL, rather than the picUrl shown in the row.
						bundle.putString("picurl", Global.baseURL+news.picUrl2);
						System.out.println("Global.baseURL1+news.picUrl2--item111000"+Global.baseURL+news.picUrl2);
						bundle.putString("title", news.newsTitle );
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title, tv_time;
		NoScrollListView lv_news;
	}
}
