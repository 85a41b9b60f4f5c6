/*
 * Binds the topic list from CircleSearchResultActivity to list rows, filling each with counts,
 * names, description and the first of the topic's pictures. The list is kept by reference, so
 * topics the activity appends appear once it calls notifyDataSetChanged.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class CircleSearchResultAdapter extends BaseAdapter{
	private ArrayList<CircleAndTopicModel> list;
	private Context mContext;

	/**
	 * The list is not copied; the adapter reads whatever the caller later adds to it.
	 */
	public CircleSearchResultAdapter(ArrayList<CircleAndTopicModel> list,
			Context mContext) {
		super();
		this.list = list;
		this.mContext = mContext;
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CircleAndTopicModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses convertView and its tagged ViewHolder when given one, inflating a new row only when
	 * convertView is null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CircleAndTopicModel ct = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_circle_search_item, null);
			holder.comment = (TextView)convertView.findViewById(R.id.comment);
			holder.topicName = (TextView)convertView.findViewById(R.id.topicName);
			holder.topicDesc = (TextView)convertView.findViewById(R.id.topicDesc);
			holder.groupName = (TextView)convertView.findViewById(R.id.groupName);
			holder.share = (TextView)convertView.findViewById(R.id.share);
			holder.img =(ImageView)convertView.findViewById(R.id.img);
			holder.img_line =(ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.share.setText(ct.shareNum+"");
		holder.groupName.setText(ct.groupName);
		holder.topicDesc.setText(ct.topicDesc);
		holder.topicName.setText(ct.topicName);
		holder.comment.setText(ct.responseNum+"");
		// Hides the separator under the last row only, e.g. with 10 topics at position 9.
		if(position == list.size()-1){
			holder.img_line.setVisibility(View.GONE);
		}else{
			holder.img_line.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(ct.topicPic)){
			LoadingImgUtil.loadimg("", holder.img, null);
		}else{
			// topicPic holds several paths separated by semicolons; only the first is loaded, e.g.
			// "a.jpg;b.jpg" loads Global.baseURL followed by "a.jpg".
			String imgs[] = ct.topicPic.split(";");
			LoadingImgUtil.loadimg(new StringBuilder(String.valueOf(Global.baseURL)).append(imgs[0]).toString(), holder.img, null);
		}
		
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView comment ;
		TextView topicName;
		TextView topicDesc;
		TextView groupName;
		TextView share;
        ImageView   img;
        ImageView img_line;
       
		
	}

}
