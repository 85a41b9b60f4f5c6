/*
 * Adapter for the homework completion list, one row per student, with a cached view holder. A row
 * shows the name and either "未完成" or "已完成" followed by the completion time.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Student;

/**
 * 作业完成情况的学生列表: 每行学生姓名和完成状态。createTime 为完成时间, 为 null、"" 或 "null" 时表示未完成。
 */
public class AllStudentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Student> students;

	public AllStudentAdapter(Context context, ArrayList<Student> students) {
		this.context = context;
		this.students = students;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.allstudent_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.student_name);
			holder.state = (TextView) convertView.findViewById(R.id.student_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Student student = students.get(position);
		holder.name.setText(student.studentName);
		String time = student.createTime;
		// The literal text "null" counts as missing, the same as null or empty. For example,
		// createTime "null" shows 未完成, while any other non-empty text is appended after "已完成 ".
		if (time == null || time.equals("") || time.equals("null")) {
			holder.state.setText("未完成");
		} else {
			holder.state.setText("已完成 " + time);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView state;
	}
}
