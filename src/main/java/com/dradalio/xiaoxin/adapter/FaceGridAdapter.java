package com.dradalio.xiaoxin.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * 表情网格, 与 FacesAdapter 相同: 每项的 "faceid" 为表情图片的资源 id。
 */
public class FaceGridAdapter extends FacesAdapter {

	public FaceGridAdapter(List<Map<String, Integer>> list, Context context) {
		super(list, context);
	}
}
