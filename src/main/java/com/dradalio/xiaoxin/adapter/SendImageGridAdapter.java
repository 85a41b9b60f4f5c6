package com.dradalio.xiaoxin.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 选一张图片的网格：每格是相册里一张图片的缩略图。map 记着已选中的图片(路径 -> 路径)，
 * 选图的界面与用完图片的界面共用它，用完由后者清空。
 */
public class SendImageGridAdapter extends BaseAdapter {

	public static Map<String, String> map = new HashMap<String, String>();

	private Context context;
	private List<String> paths;

	public SendImageGridAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		int size = context.getResources().getDisplayMetrics().widthPixels / 3;
		if (convertView == null) {
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			convertView = image;
		} else {
			image = (ImageView) convertView;
		}
		String path = paths.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		image.setImageBitmap(bm);
		// 选中的格子半透明
		image.setAlpha(map.containsKey(path) ? 0.5f : 1f);
		return convertView;
	}
}
