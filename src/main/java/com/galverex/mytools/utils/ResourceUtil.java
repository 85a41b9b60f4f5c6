/*
 * Looks up this app's resource ids by name at run time. Each public method fixes one resource type
 * and hands the name to a shared helper, which asks the app's Resources for a match in the app's
 * own package.
 */
package com.galverex.mytools.utils;

import android.content.Context;

/**
 * 按名字查找本应用的资源 id (布局、控件 id、字符串、图片、动画、样式……)。
 * 名字不存在时返回 0。
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
