package com.dradalio.xiaoxin.adapter;

import java.util.Map;

/**
 * 从相册选图时已选中的图片(路径 -> 路径), 与 ImageGridAdapter.map 是同一个 Map。
 */
public class AdapterCache {

	public static Map<String, String> selectedItems = ImageGridAdapter.map;
}
