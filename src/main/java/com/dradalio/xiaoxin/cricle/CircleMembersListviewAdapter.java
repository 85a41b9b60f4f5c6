/*
 * Binds a list of circle members to rows that show an avatar, the member name and a divider,
 * reusing row views through a ViewHolder kept in each view's tag.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.CircleMems;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 *圈子成员 适配器
 */
public class CircleMembersListviewAdapter extends BaseAdapter {

	private ArrayList<CircleMems> data;
	private Context context;

	public CircleMembersListviewAdapter(ArrayList<CircleMems> data, Context context) {
		super();
		this.data = data;
		this.context = context;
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CircleMems circleMems = data.get(position);
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_members_listview_item, null);
			holder.heard_image = (SvgImageView) convertView.findViewById(R.id.heard_image);
			holder.members_name_title = (TextView) convertView.findViewById(R.id.members_name_title);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.item_line_image1 = (ImageView) convertView.findViewById(R.id.item_line_image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty image path shows the fallback drawable; otherwise the path is appended
		// to Global.baseURL and loaded.
		if (circleMems.img != null && !circleMems.img.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + circleMems.img, holder.heard_image,null,false);
		}else{
			holder.heard_image.setImageResource(R.drawable.falseimg);
		}
		System.out.println("data.size()---"+data.size());
		// 最后一项显示底部分割线
		if (position == data.size() - 1) {
			// Both dividers are set on every bind because rows are recycled: with 5 members, only
			// position 4 shows item_line_image1 and hides line, and all others do the reverse.
			holder.item_line_image1.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.GONE);
		} else {
			holder.item_line_image1.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
		}
		
		holder.members_name_title.setText(circleMems.userName);
		return convertView;
	}
	

	static class ViewHolder {
		private SvgImageView heard_image;
		private TextView members_name_title;
		private ImageView item_line_image1,line;
	}
}
