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
import com.dradalio.xiaoxin.model.Educations;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.List;

/**
 * 家园·荣誉殿堂·优秀之星(今日之星前三名之后的各位)：同今日之星的格子，没有名次徽章。
 */
public class ExcellentStarAdapter extends BaseAdapter {
	Context mContext = null;
	List<Educations> stars = null;

	public ExcellentStarAdapter(Context context, List<Educations> mStars) {
		this.mContext = context;
		this.stars = mStars;
	}

	@Override
	public int getCount() {
		return stars.size();
	}

	@Override
	public Object getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Educations star = stars.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.star_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.sportsman);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.starquantity = (TextView) convertView.findViewById(R.id.starquantity);
			holder.lovequantity = (TextView) convertView.findViewById(R.id.lovequantity);
			holder.rank = (ImageView) convertView.findViewById(R.id.rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(star.stuName);
		holder.starquantity.setText(star.eduIntegration);
		holder.lovequantity.setText(star.eduLevel);
		if (star.educationPic != null && !star.educationPic.equals("")) {
			String[] url = star.educationPic.split(";");
			LoadingImgUtil.loadimg(Global.baseURL + url[0], holder.pic, null, true);
		} else {
			holder.pic.setImageResource(R.drawable.falseimg);
		}
		holder.rank.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView starquantity;
		TextView lovequantity;
		ImageView rank;
	}
}
