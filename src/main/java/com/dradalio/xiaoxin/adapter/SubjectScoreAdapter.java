/*
 * Shows one exam's results, one row per Exam entry, with the subject, the score, the average and
 * the highest score. Rows are recycled through a ViewHolder that caches the four TextViews, so
 * getView looks them up only when it inflates a new row.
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
import com.dradalio.xiaoxin.model.Exam;

/**
 * 一次考试各科的成绩：科目、得分、班级平均分、最高分。
 */
public class SubjectScoreAdapter extends BaseAdapter {

	private ArrayList<Exam> list;
	private Context context;

	public SubjectScoreAdapter(ArrayList<Exam> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the row take its layout params from
			// the list without adding it to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subject_score, parent, false);
			holder = new ViewHolder();
			holder.subject = (TextView) convertView.findViewById(R.id.subject);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.average = (TextView) convertView.findViewById(R.id.average);
			holder.highest = (TextView) convertView.findViewById(R.id.highest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Exam exam = list.get(position);
		holder.subject.setText(exam.subject);
		holder.score.setText(exam.s_score);
		// The labels are prefixed, so an average of 78.5 shows as "平均78.5" and a top score of 98
		// shows as "最高98".
		holder.average.setText("平均" + exam.s_ave_score);
		holder.highest.setText("最高" + exam.s_high_score);
		return convertView;
	}

	static class ViewHolder {
		TextView subject, score, average, highest;
	}
}
