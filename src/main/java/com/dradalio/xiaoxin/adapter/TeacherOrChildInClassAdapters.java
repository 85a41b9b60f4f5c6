/*
 * Feeds a list view with a user's classes, sorted by school name so classes of one school sit next
 * to each other. Each row shows a role line and the class name. A school header and its divider
 * line appear only on the first row of each run of equal schoolId. The constructor sorts the
 * passed list in place, so the caller's own list is reordered too. getView recycles row views
 * through a MyTag holder kept as the view's tag.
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
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * 小信模式  教师 或者 家长  的班级等信息
 *
 */
public class TeacherOrChildInClassAdapters extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<Clazz> arraylist;
	private Context context;
	
	public TeacherOrChildInClassAdapters(Context context,ArrayList<Clazz> list) {
		this.context=context;
		layoutInflater = LayoutInflater.from(this.context);
		arraylist = list;
		// Collections.sort reorders the caller's list object itself. The header logic in getView
		// relies on rows of the same school being adjacent after this sort.
		Collections.sort(arraylist, new nameComparator());
	}
	// 按学校名称排序
	class nameComparator implements Comparator
	{
		/**
		 * The Comparator is raw, so both arguments arrive as Object and are cast to Clazz. Order
		 * is String.compareTo on schoolName, which compares UTF-16 code units one by one.
		 */
		public int compare(Object name1, Object name2) //实现接口中的方法 
		{
			Clazz p1 = (Clazz) name1; // 强制转换 
			Clazz p2 = (Clazz) name2;
			return p1.schoolName.compareTo(p2.schoolName);
		}
	}
	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class  MyTag
	{
		TextView chicdsourse;
		TextView textclass;
		RelativeLayout locklayout;
		TextView title;
		ImageView line;
		
	}
	
	public View getView(int position,  View convertView, ViewGroup parent) {
		Clazz userData =  arraylist.get(position);
		MyTag mytag;
		// A new row is inflated and its holder built only when there is no recycled view;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {//为了appadapter优化，复用item的view
			convertView = layoutInflater.inflate(R.layout.set_childlists, null);
			mytag = new MyTag();
			mytag.chicdsourse = (TextView) convertView
					.findViewById(R.id.set_tec_parent_role);
			mytag.textclass = (TextView) convertView
					.findViewById(R.id.set_classname_listitem);
			mytag.locklayout = (RelativeLayout) convertView
					.findViewById(R.id.child_techer_class_layout);
			mytag.title = (TextView) convertView
					.findViewById(R.id.child_techer_class_title);
			mytag.line=(ImageView) convertView
					.findViewById(R.id.child_techer_class_title_line);

			convertView.setTag(mytag);
		} else {
			mytag = (MyTag) convertView.getTag();
		}
		// Only the exact role string "教师" gets the subject plus the teacher mark; every other role
		// shows the student name. The school name is set as the title's hint in both branches.
		if(userData.role.equals("教师"))
		{
			mytag.title.setHint(userData.schoolName);
			mytag.chicdsourse.setText(userData.subjectName+"(教师)");
		}else
		{
			mytag.chicdsourse.setText(userData.studentName);
			mytag.title.setHint(userData.schoolName);
		}
		// Both visibility states are always set because a recycled row keeps its last state.
		// Example: schoolIds A, A, B give a header at position 0, none at 1, and a header again at
		// 2.
		if(position==0)
		{
			mytag.locklayout.setVisibility(View.VISIBLE);
			mytag.line.setVisibility(View.VISIBLE);
		}
		else  if(position!=0&&userData.schoolId.equals(arraylist.get(position-1).schoolId))
		{
			mytag.locklayout.setVisibility(View.GONE);
			mytag.line.setVisibility(View.GONE);
		}
		else
		{
			mytag.locklayout.setVisibility(View.VISIBLE);
			mytag.line.setVisibility(View.VISIBLE);
		}
		mytag.textclass.setText(userData.className);
		return convertView;
	}
}
