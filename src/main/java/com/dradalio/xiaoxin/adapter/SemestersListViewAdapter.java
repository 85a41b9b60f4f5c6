/*
 * Gives FilterListViewAdapter the label for each Semesters item, which is its name field; this
 * subclass overrides nothing else.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.Semesters;

/**
 * 同步课堂的学期筛选条。
 */
public class SemestersListViewAdapter extends FilterListViewAdapter<Semesters> {

	public SemestersListViewAdapter(Context context, ArrayList<Semesters> list) {
		super(context, list);
	}

	@Override
	String getName(Semesters item) {
		return item.name;
	}
}
