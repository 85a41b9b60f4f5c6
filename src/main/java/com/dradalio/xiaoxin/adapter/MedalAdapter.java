/*
 * Supplies image cells that all show the same medal drawable, each fixed to the width and height
 * passed at construction. The cell count comes either from a fixed number or from the size of a
 * medal list, depending on the constructor used. getView builds a new ImageView on every call and
 * does not look at position or convertView.
 */
package com.dradalio.xiaoxin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Medal;

import java.util.ArrayList;

/**
 * 徽章
 */
public class MedalAdapter extends BaseAdapter{
	Context context = null;
	int width =0;
	int height =0;
	ArrayList<Medal> medals;
	int num =0;
	/**
	 * With this constructor medals stays null, so getCount returns num and getItem returns the
	 * fallback 0.
	 */
	public MedalAdapter(Context context,int num,int width,int height){
		this.context = context;
		this.num = num;
		this.width = width;
		this.height = height;
	}
	public MedalAdapter(Context context, ArrayList<Medal> medals,int width,int height) {
		this.context = context;
		this.medals = medals;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public int getCount() {
		int a =0;
		try {
			// A num of 0 means the count comes from the medal list; num 3 gives three cells
			// whatever the list holds. A null list makes size() throw, the exception is swallowed,
			// and the count stays 0.
			if(num == 0){
				a = medals.size();
			}else{
				a = num;
			}
		} catch (Exception e) {
		}
		return a;
	}

	@Override
	public Object getItem(int position) {
		// The boxed 0 is returned when the list is null or the position is out of range.
		Object a = 0;
		try {
			a = medals.get(position);
		} catch (Exception e) {
		}
		return a;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView xiaoxin_medal = new ImageView(context);
		// AbsListView.LayoutParams matches what an adapter view expects from its children; every
		// cell gets the same width and height.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
		xiaoxin_medal.setLayoutParams(lp);
		xiaoxin_medal.setImageResource(R.drawable.medal);
		return xiaoxin_medal;
	}
	
	static class ViewWrepper{
		ImageView xiaoxin_medal;
	}

}
