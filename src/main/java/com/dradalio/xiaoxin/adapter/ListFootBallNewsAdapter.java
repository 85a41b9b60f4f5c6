/*
 * Binds FootBallNews items to rows of thumbnail, title and shortened date, and loads the thumbnail
 * from a path under the server base URL. Rows are recycled through a ViewHolder kept as the view
 * tag. Each item yields one image path, and a bundled placeholder is used when there is none.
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
import com.dradalio.xiaoxin.model.FootBallNews;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

/**
 * 校园足球的新闻、教学、明星、三位一体列表：小图(picUrl2, 没有时用 picUrl 的第一张)、标题、日期。
 */
public class ListFootBallNewsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FootBallNews> list;

	public ListFootBallNewsAdapter(Context context, ArrayList<FootBallNews> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_football_news, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FootBallNews news = list.get(position);
		holder.tv_title.setText(news.title);
		String time = news.createTime == null ? "" : news.createTime;
		// Keeps at most the first ten characters: a 19-character value is cut to 10, a shorter one
		// is shown whole, and null shows as empty.
		holder.tv_time.setText(time.length() > 10 ? time.substring(0, 10) : time);
		String pic = news.picUrl2;
		// picUrl2 is used when it is non-empty. Otherwise the first entry of the
		// semicolon-separated picUrl is used, e.g. "a.jpg;b.jpg" gives "a.jpg", and a null picUrl
		// gives an empty path.
		if (pic == null || pic.equals("")) {
			pic = news.picUrl == null ? "" : news.picUrl.split(";")[0];
		}
		// A non-empty path is relative and is prefixed with Global.baseURL; an empty one sets the
		// falseimg placeholder so a recycled row drops the previous item's picture.
		if (!pic.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + pic, holder.iv_icon, null, true);
		} else {
			holder.iv_icon.setImageResource(R.drawable.falseimg);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title, tv_time;
	}
}
