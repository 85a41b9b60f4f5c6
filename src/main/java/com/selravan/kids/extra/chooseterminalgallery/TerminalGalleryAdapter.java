/*
 * Holds the icon path list that the gallery reads; the gallery replaces icons directly when the
 * data changes.
 */
package com.selravan.kids.extra.chooseterminalgallery;

import android.content.Context;

import java.util.List;

/**
 * 终端头像路径列表
 */
public class TerminalGalleryAdapter {
	final Context context;
	List<String> icons;

	public TerminalGalleryAdapter(List<String> icons, Context context) {
		this.icons = icons;
		this.context = context;
	}
}
