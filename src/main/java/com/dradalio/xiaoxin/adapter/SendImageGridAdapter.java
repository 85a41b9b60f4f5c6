/*
 * Reuses ImageGridAdapter's thumbnail grid and changes only how selection is drawn. A cell is
 * dimmed to half opacity when its path is a key in the shared static map.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.widget.ImageView;

/**
 * 选一张图片的网格：与 ImageGridAdapter 同样的缩略图网格, 只是已选中的记在自己的 map 里(路径 -> 路径)，
 * 选中的格子半透明。选图的界面与用完图片的界面共用这个 map，用完由后者清空。
 */
public class SendImageGridAdapter extends ImageGridAdapter {

	/**
	 * Static, so it outlives any single adapter and keeps its selections until something clears
	 * it.
	 */
	public static Map<String, String> map = new HashMap<String, String>();

	public SendImageGridAdapter(Context context, List<String> paths) {
		super(context, paths);
	}

	@Override
	protected void showSelected(ImageView image, String path) {
		// 选中的格子半透明
		image.setAlpha(map.containsKey(path) ? 0.5f : 1f);
	}
}
