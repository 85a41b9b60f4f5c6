package com.dradalio.xiaoxin.adapter;

import android.content.Context;

/**
 * 旧评论页面动态的图片格子: eventImage 为 ";" 分隔的图片地址, 与 ImageAdapter 相同。
 */
public class EventImageAdapter extends ImageAdapter {

	public EventImageAdapter(Context context, String eventImage) {
		super(context, eventImage);
	}
}
