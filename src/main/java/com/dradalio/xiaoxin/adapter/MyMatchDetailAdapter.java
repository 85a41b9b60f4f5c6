/*
 * Lists match entries, each showing a student name, a score or status line, a rank and content
 * text. The status line comes from the step string: "0" is pending, "1" reviewed with score and
 * rank, "-1" rejected. Rows reuse views through a MyTag holder stored as the view tag. For any
 * other step value the score and rank views keep whatever the recycled row last showed.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.TopMatch;

import java.util.ArrayList;

public class MyMatchDetailAdapter extends BaseAdapter{
	private ArrayList<TopMatch> list;
	private Context context;
	public MyMatchDetailAdapter(Context context,ArrayList<TopMatch> lists){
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
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyTag mytag = null;
		TopMatch match = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mymatchdetail_item,null);
			mytag = new MyTag();
			mytag.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mytag.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			mytag.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			mytag.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(mytag);
		}else{
			mytag = (MyTag) convertView.getTag();
		}
		
		mytag.tv_name.setText(match.studentName);
		//分数
		if(match.step != null && match.step.equals("0")){
			// Pending entries show the waiting text and no rank.
			mytag.tv_score.setText("等待审核");
			mytag.tv_rank.setVisibility(View.GONE);
		}else if("1".equals(match.step)){
			//已审核
			if(!"".equals(match.score))
				mytag.tv_score.setText("分数:"+match.score);
			else
				mytag.tv_score.setText("");
			// An empty rownum hides the rank; rownum "3" shows "名次:3". Only the empty string is
			// tested, so a null rownum passes and shows "名次:null".
			if(!"".equals(match.rownum)){
				mytag.tv_rank.setText("名次:"+match.rownum);
				mytag.tv_rank.setVisibility(View.VISIBLE);
			}else{
				mytag.tv_rank.setVisibility(View.GONE);
			}
		}else if("-1".equals(match.step)){
			//驳回
			mytag.tv_score.setText("您的参赛已被驳回");
			// Rejected entries hide the rank.
			mytag.tv_rank.setVisibility(View.GONE);
		}
		
		// htmlpart is set as plain text, so any markup in it is displayed literally.
		mytag.tv_content.setText(match.htmlpart);
		return convertView;
	}
	
	
	static class MyTag{
		TextView tv_name;
		TextView tv_score;
		TextView tv_rank;
		TextView  tv_content;
	}
}
