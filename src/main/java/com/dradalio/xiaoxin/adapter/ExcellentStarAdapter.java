/*
 * Grid of excellent stars that reuses TodayStarAdapter's cell binding unchanged. It then hides the
 * rank view in every cell it returns, so the badge never shows here.
 */
package com.dradalio.xiaoxin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Educations;

import java.util.List;

/**
 * 家园·荣誉殿堂·优秀之星(今日之星前三名之后的各位)：同今日之星的格子，没有名次徽章。
 */
public class ExcellentStarAdapter extends TodayStarAdapter {

	public ExcellentStarAdapter(Context context, List<Educations> mStars) {
		super(context, mStars);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.rank).setVisibility(View.GONE);
		return view;
	}
}
