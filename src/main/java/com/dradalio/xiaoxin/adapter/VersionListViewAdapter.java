/*
 * Gives FilterListViewAdapter the label for each Versions item, which is its name field; this
 * subclass overrides nothing else.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.Versions;

/**
 * 同步课堂的版本筛选条。
 */
public class VersionListViewAdapter extends FilterListViewAdapter<Versions> {

	public VersionListViewAdapter(Context context, ArrayList<Versions> list) {
		super(context, list);
	}

	@Override
	String getName(Versions item) {
		return item.name;
	}
}
