/*
 * Course filter strip; each subject is shown by its name field through FilterListViewAdapter's
 * shared row.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.Courses;

/**
 * 同步课堂的科目筛选条。
 */
public class CourseListViewAdapter extends FilterListViewAdapter<Courses> {

	public CourseListViewAdapter(Context context, ArrayList<Courses> list) {
		super(context, list);
	}

	@Override
	String getName(Courses item) {
		return item.name;
	}
}
