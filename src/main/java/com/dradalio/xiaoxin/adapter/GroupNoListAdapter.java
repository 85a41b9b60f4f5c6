/*
 * Binds a list of Clazz records to rows inflated from groupno_item, reusing recycled row views
 * through a tag holder so view lookups happen only when a row is first inflated. Each row shows
 * the same group icon, and rows whose className is empty hide their item_left block instead of
 * showing name and address.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Clazz;

import java.util.ArrayList;

public class GroupNoListAdapter extends BaseAdapter{

	private Context ctx;
	private ArrayList<Clazz> list;
	/**
	 * These view fields are overwritten on every getView call, so they only hold the views of the
	 * row currently being bound.
	 */
	ImageView pic;
	TextView name;
    TextView content ;
    RelativeLayout item_left;
	public GroupNoListAdapter(ArrayList<Clazz> list, Context ctx) {
		this.ctx = ctx;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.groupno_item,null);
			pic = (ImageView) convertView.findViewById(R.id.item_avatar);
			name = (TextView) convertView.findViewById(R.id.text_title);
		    content = (TextView) convertView.findViewById(R.id.text_body);
		    item_left=(RelativeLayout)convertView.findViewById(R.id.item_left);
		    // The tag holder lets a recycled convertView skip findViewById on later calls; the
		    // else branch reads the same four views back.
		    convertView.setTag(new ViewWrepper(name, content, pic,item_left));
		} else {
		    ViewWrepper wrepper= (ViewWrepper) convertView.getTag();
		    name=wrepper.name;
		    content=wrepper.content;
		    pic=wrepper.pic;
		    item_left=wrepper.item_left;
		}
		pic.setImageResource(R.drawable.groupicon);
		// equals is called on className, so a null className throws; an empty one collapses the
		// text block.
		if(list.get(position).className.equals("")){
			item_left.setVisibility(View.GONE);
		}else{
			item_left.setVisibility(View.VISIBLE);
			name.setText(list.get(position).className);
			content.setText(list.get(position).address);
		}
		return convertView;
	}

	static class ViewWrepper{
		private TextView name;
		private TextView content;
		private ImageView pic;
		private RelativeLayout item_left;
		public ViewWrepper(TextView name, TextView contnt, ImageView pic,RelativeLayout item_left) {
			this.name=name;
			this.content=contnt;
			this.pic=pic;
			this.item_left=item_left;
		}
	}

}
