/*
 * Small helpers shared by screens: short toasts, dp-to-pixel conversion, closing the loading
 * dialog held by DialogManager, and the current time shifted by the millisecond offset in
 * Global.date.
 */
package com.dradalio.xiaoxin.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.widget.Toast;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;

/**
 * 常用的小工具: 提示、尺寸换算、当前时间。
 */
public class CommonTools {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** dip 转为像素 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dp gives
		// 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 关闭 DialogManager 正在显示的加载框 */
	public static void dismissProgressDialog() {
		DialogManager.getInstance().cancelDialog();
	}

	/** 当前时间(按服务器时间校正), 格式 yyyy-MM-dd HH:mm:ss */
	public static String currentDate() {
		// A formatter is built per call because SimpleDateFormat is not thread-safe, which keeps
		// this usable from any thread; it formats in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(currentDate2());
	}

	/** 当前时间(按服务器时间校正) */
	public static Date currentDate2() {
		return new Date(System.currentTimeMillis() + Global.date);
	}
}
