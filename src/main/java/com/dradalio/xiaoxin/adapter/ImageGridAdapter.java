/*
 * Shows picture files as a grid of square thumbnails and tints those whose path is a key in the
 * static map. Because the map is static, every instance and any other code reading it share the
 * same selection. This class only reads the map, and getView re-applies the tint on each bind.
 */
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
 * 从相册选多张图片的网格：每格一张缩略图，选中的格子加一层蓝色。map 记着已选中的图片(路径 -> 路径)，
 * 选图的界面与发布的界面共用它，发布完或离开时由后者清空。
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * Holds selected paths as keys; only containsKey is used here, so this class never reads the
	 * values.
	 */
	public static Map<String, String> map = new HashMap<String, String>();

	private Context context;
	private List<String> paths;

	public ImageGridAdapter(Context context, List<String> paths) {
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
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// Each cell is a third of the screen width, e.g. a 1080 px wide screen gives 360 px
			// squares.
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		String path = paths.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height, so a 4000x3000 image takes about 1000x750
		// pixels in memory.
		options.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		image.setImageBitmap(bitmap);
		showSelected(image, path);
		return image;
	}

	/** 选中的格子加一层蓝色(SendImageGridAdapter 换成自己的 map 与样子) */
	protected void showSelected(ImageView image, String path) {
		// A fully transparent colour leaves the image untinted, so a recycled cell that was
		// selected loses its tint.
		image.setColorFilter(map.containsKey(path) ? 0x661E90FF : 0);
	}
}
