/*
 * Lists class members, one row each with avatar, full name and a role-dependent subtitle. Rows are
 * recycled through a ViewHolder, and avatars are loaded from Global.baseURL plus the member's
 * image path.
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
import com.dradalio.xiaoxin.model.Member;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.LoadingImgUtil;

import java.util.ArrayList;

public class ClassMemberAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Member> allMembers;

	
	public ClassMemberAdapter(Context mContext,ArrayList<Member> allMembers){
		this.mContext = mContext;
		this.allMembers = allMembers;
	}
	
	@Override
	public int getCount() {
		return allMembers.size();
	}

	@Override
	public Member getItem(int position) {
		return allMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is fetched before the holder is set up because it is needed only for binding,
		// not for inflating.
		Member member  = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.class_members_listview_item, null);
			holder.heard_image = (SvgImageView)convertView.findViewById(R.id.heard_image);
			holder.members_name_title = (TextView)convertView.findViewById(R.id.members_name_title);
			holder.members_type_title = (TextView)convertView.findViewById(R.id.members_type_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
	    LoadingImgUtil.loadimg(new StringBuilder(String.valueOf(Global.baseURL)).append(member.userImage).toString(),holder.heard_image , null, true);
		holder.members_name_title.setText(member.fullName);
		String role = member.role;
		
		// A teacher's subtitle is the subject name plus "老师". Members with the role "其他" show just
		// studentName.
		if(role != null && role.equals("教师")) {
			holder.members_type_title.setText(member.subjectName+"老师");
		} else if (role!= null && role.equals("其他")) {
			holder.members_type_title.setText(member.studentName);
		} else {
			
			// In every other case the subtitle is studentName with the role appended, so "S" and
			// role "R" give "SR". A null role appends the text "null".
			holder.members_type_title.setText(member.studentName+role);
		}
	
		return convertView;
	}
	
	class ViewHolder {
		SvgImageView heard_image;
		TextView members_name_title,members_type_title;
	}

}
