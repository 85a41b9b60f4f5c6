/*
 * Supplies the grade name that the shared filter-bar list adapter shows as the label for each
 * Grades item.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.Grades;

/**
 * 同步课堂的年级筛选条。
 */
public class GradeListViewAdapter extends FilterListViewAdapter<Grades> {

	public GradeListViewAdapter(Context context, ArrayList<Grades> list) {
		super(context, list);
	}

	@Override
	String getName(Grades item) {
		return item.name;
	}
}
