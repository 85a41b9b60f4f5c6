/*
 * Grid adapter for smiley faces that builds each cell in code as a square ImageView instead of
 * inflating a layout. Each cell shows the drawable resource id stored under "faceid" in its map.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 表情网格：每格显示一个表情图片，图片资源 id 在每项的 "faceid" 下。
 */
public class FacesAdapter extends BaseAdapter {

	private List<Map<String, Integer>> list;
	private Context context;

	public FacesAdapter(List<Map<String, Integer>> list, Context context) {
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
		ImageView image;
		if (convertView == null) {
			image = new ImageView(context);
			// 36 dp converted by hand with the screen density, so density 2.0 gives a 72-pixel
			// square.
			int size = (int) (36 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			convertView = image;
		} else {
			image = (ImageView) convertView;
		}
		Integer faceid = list.get(position).get("faceid");
		// When "faceid" is absent the image is left as is, so a recycled cell keeps the face it
		// showed before.
		if (faceid != null) {
			image.setImageResource(faceid);
		}
		return convertView;
	}
}
