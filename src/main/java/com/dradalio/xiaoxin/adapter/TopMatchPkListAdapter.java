/*
 * Binds ranking PK entries to list rows that each show an avatar, a title and a content line.
 * getView recycles rows through a MyTag holder stored as the view tag. The avatar URL is
 * Global.baseURL plus the first semicolon-separated entry of the item's pic. A null or empty pic
 * shows a placeholder, so a recycled row never keeps an old avatar.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.TopMatch;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 *  排行榜pk
 *
 */
public class TopMatchPkListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<TopMatch> list;
	public TopMatchPkListAdapter(Context context,ArrayList<TopMatch> lists){
		this.context = context;
		this.list=lists;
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
		TopMatch match =list.get(position);
		MyTag mytag;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.matchpk_detail_item, null);
			mytag = new MyTag();
			mytag.img = (SvgImageView) convertView.findViewById(R.id.item_avatar);
			mytag.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mytag.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(mytag);
		} else {
			mytag = (MyTag) convertView.getTag();
		}
		
		// 动态换该图片的地址
		if (match.pic != null && !match.pic.equals("")) {
			// For example, a pic of "x.png;y.png" gives the path "x.png", which is appended to
			// baseURL.
			String url = match.pic.split(";")[0].toString();
			LoadingImgUtil.loadimg(Global.baseURL + url, mytag.img,
					null, true);
		} else {
			mytag.img.setImageResource(R.drawable.falseimg);
		}
		mytag.tv_title.setText(match.title);
		mytag.tv_content.setText(match.htmlpart);
		return convertView;
	}
	
	
	
	/**
	 * Holds the three child views looked up once when a row is inflated.
	 */
	static class MyTag{
		SvgImageView img;
		TextView tv_title;
		TextView tv_content;
	}

	
}
