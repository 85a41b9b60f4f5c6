/*
 * Feeds an adapter view from a list of Match objects, one row each, showing a picture, a title and
 * a description. getView inflates the row layout only when no recycled view is given. It keeps the
 * row's child views in a MyTag holder stored as the view's tag, so a recycled row skips the
 * findViewById lookups. The constructor keeps the caller's list reference, so the owner's later
 * changes appear once the view refreshes.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Match;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class MatchPkListAdapter extends BaseAdapter{
	private ArrayList<Match> list;
	private Context context;
	public MatchPkListAdapter(Context context,ArrayList<Match> lists){
		this.context = context;
		this.list = lists;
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
	public long getItemId(int id) {
		// The row position doubles as the item id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyTag mytag = null;
		Match match = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.matchpk_item,null);
			mytag = new MyTag();
			mytag.img = (ImageView) convertView.findViewById(R.id.item_avatar);
			mytag.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mytag.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(mytag);
		}else{
			mytag = (MyTag) convertView.getTag();
		}
		
		// A null or empty picture path falls back to the bundled placeholder; otherwise s_pic is
		// appended to Global.baseURL, so it must be a path relative to that base.
		if(match.s_pic != null && !match.s_pic.equals("")){
			LoadingImgUtil.loadimg(Global.baseURL+match.s_pic, mytag.img, null,true);
		}else{
			mytag.img.setImageResource(R.drawable.falseimg);
		}
		
		mytag.tv_title.setText(match.s_title);
		mytag.tv_content.setText(match.s_desc);
		
		return convertView;
	}
	
	
	/**
	 * Holds a row's three child views so a recycled row is rebound without searching its hierarchy
	 * again.
	 */
	static class MyTag{
		ImageView img;
		TextView  tv_title;
		TextView  tv_content;
	}
}
