/*
 * Binds class members to grid cells, each showing an avatar loaded from the server, the member's
 * full name, a role line and a marker for unregistered members. A cell is inflated once and its
 * four child views are cached in a GridImg holder set as the view tag. Recycled cells therefore
 * only rebind data, and every field is set on each bind so no state carries over from the previous
 * member.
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
import com.dradalio.xiaoxin.model.Member;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

/**
 * 班级成员适配器
 */
public class MemsGridViewAdapter extends BaseAdapter {

	private ArrayList<Member> list;
	private Context context;
	
	public MemsGridViewAdapter(Context context, ArrayList<Member> list) {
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridImg gridimg = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_mems, null);
			gridimg = new GridImg();
			gridimg.img = (ImageView) convertView.findViewById(R.id.img);
			gridimg.title = (TextView) convertView.findViewById(R.id.title);
			gridimg.isregister = (TextView) convertView.findViewById(R.id.isregister);
			gridimg.role = (TextView) convertView.findViewById(R.id.role);
			convertView.setTag(gridimg);
		} else {
			gridimg = (GridImg) convertView.getTag();
		}
		
		// userImage is treated as a path relative to Global.baseURL.
		LoadingImgUtil.loadimg(Global.baseURL+list.get(position).userImage, gridimg.img, null,true);
		gridimg.title.setText(list.get(position).fullName);
		// Role "教师" shows subjectName followed by "老师", and "其他" shows only studentName. Any other
		// value, null included, is appended to studentName; role "爸爸" shows the student name
		// followed by "爸爸".
		String role = list.get(position).role;
		if(role != null && role.equals("教师")){//老师
			gridimg.role.setText(list.get(position).subjectName+"老师");
		}else if(role != null && role.equals("其他")){//成员
			gridimg.role.setText(list.get(position).studentName);
			
		}else{//家长
			gridimg.role.setText(list.get(position).studentName+role);
		}
		
		// The marker shows only when registered is exactly "0"; null or any other value hides it,
		// and both branches set visibility so a recycled cell cannot keep the last member's state.
		if(list.get(position).registered != null && list.get(position).registered.equals("0")){
			gridimg.isregister.setVisibility(View.VISIBLE);
		}else{
			gridimg.isregister.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches a cell's child views for reuse.
	 */
	static class GridImg {
		ImageView img;
		TextView title;
		TextView isregister;
		TextView role;
	}

}
