/*
 * Shows News items as rows from schools_item with title, relative time, description and an icon
 * loaded from Global.baseURL plus picUrl2, reusing row views through ViewHolder tags.
 * getRelativeTime turns the stored "yyyy-MM-dd HH:mm:ss" timestamp into the text shown in the time
 * field.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.News;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryXxNewsAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<News> data;

	public HistoryXxNewsAdapter(Context ctx, List<News> data) {
		mContext = ctx;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schools_item, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (SvgImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_school);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News news = data.get(position);
		holder.tv_title.setText(news.newsTitle);
		holder.tv_time.setText(getRelativeTime(news.newsTime));
		LoadingImgUtil.loadimg(Global.baseURL + news.picUrl2, holder.iv_icon, null, true);
		holder.tv_content.setText(news.desc);
		return convertView;
	}


	static class ViewHolder {
		SvgImageView iv_icon;
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;

	}

	/**
	 * Parses the timestamp, asks DateUtils for a relative date-time string with minute resolution
	 * that switches to absolute dates beyond one week, then trims it. A time that fails to parse
	 * leaves s at 0, so the epoch is formatted instead of throwing.
	 */
	public CharSequence getRelativeTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long s = 0;
		try {
			Date date = simpleDateFormat.parse(time);
			s = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CharSequence tsStr = DateUtils.getRelativeDateTimeString(mContext, s,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
		// Absolute dates containing "/" are cut at the first space and slashes become dashes, e.g.
		// "2015/3/5 14:09" becomes "2015-3-5".
		if (tsStr.toString().contains("/")) {
			tsStr = tsStr.toString()
					.substring(0, tsStr.toString().indexOf(" ")).toString()
					.replace("/", "-");
		}
		try {
			// Only strings longer than 7 characters whose first four are "0 分钟" are trimmed,
			// keeping the text after the last "，" or, failing that, after the last "前"; the length
			// check keeps substring(0, 4) in range and the catch guards the rest.
			if (tsStr.toString().length() > 7) {
				if (tsStr.toString().substring(0, 4).equals("0 分钟")) {
					if (tsStr.toString().contains("，")) {
						tsStr = tsStr.toString().substring(
								tsStr.toString().lastIndexOf("，") + 1);
					} else {
						tsStr = tsStr.toString().substring(
								tsStr.toString().lastIndexOf("前") + 1);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tsStr;
	}

}
