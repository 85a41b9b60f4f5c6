/*
 * Toast, progress-dialog and custom-dialog helpers, with several alias names that forward to the
 * same code. The open progress dialog and the open custom dialog are each kept in a static field.
 * Each show method first dismisses the one already held and then stores the new one, and the
 * dismiss methods clear the field so a second call does nothing. compareDates is a separate date
 * helper that ImageUtil forwards to.
 */
package com.dradalio.xiaoxin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * 旧页面使用的提示框、进度框和自定义对话框。
 * 同一时间只有一个进度框和一个自定义对话框。
 */
public class DialogUtil {

	/**
	 * The only progress dialog this class tracks; null when none is open.
	 */
	private static ProgressDialog progressDialog;
	private static Dialog customDialog;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToastRes(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/** 标题为空时只显示内容 */
	public static void showMessage(Context context, String title, String message) {
		// Example: title "Error" and message "timeout" show "Error: timeout"; a null or empty
		// title shows "timeout" alone.
		String text = (title == null || title.length() == 0) ? message : title + ": " + message;
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showMessageRes(Context context, int resId) {
		showMessage(context, resId);
	}

	/** 显示进度框, 先关闭之前的 */
	public static void showProgressDialog(Context context, String title, String message) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public static void showProgress(Context context, String title, String message) {
		showProgressDialog(context, title, message);
	}

	/** 关闭进度框(没有时什么也不做) */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			// dismiss may throw if the window the dialog belonged to is gone; the error is ignored
			// and the field is still cleared, so a failed dismiss is not retried.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}

	public static void dismissProgress() {
		dismissProgressDialog();
	}

	public static void hideProgressDialog() {
		dismissProgressDialog();
	}

	public static void dismissLoading() {
		dismissProgressDialog();
	}

	/** 用给定的布局显示一个对话框 */
	public static void showCustomDialog(View view, Context context) {
		dismissCustomDialog();
		customDialog = new Dialog(context);
		// Android requires window features to be requested before setContentView and throws if
		// they are requested after content is added, so this order must stay.
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(view);
		customDialog.show();
	}

	public static void dismissCustomDialog() {
		if (customDialog != null) {
			try {
				customDialog.dismiss();
			} catch (Exception e) {
			}
			customDialog = null;
		}
	}

	/**
	 * 比较两个 yyyy-MM-dd 日期: 开始晚于结束为 1, 早于为 -1, 相同为 0。
	 * 无法解析时按字符串比较。
	 */
	public static int compareDates(String beginDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// DateFormat.parse reads from the start of the string and ignores trailing text, so
			// "yyyy-MM-dd HH:mm:ss" values compare by day only and two times on the same day give
			// 0.
			Date begin = format.parse(beginDate);
			Date end = format.parse(endDate);
			return Integer.signum(begin.compareTo(end));
		} catch (ParseException e) {
			// Fallback for text that does not start with a date: plain string order reduced to -1,
			// 0 or 1, e.g. "abc" against "abd" gives -1.
			return Integer.signum(beginDate.compareTo(endDate));
		}
	}
}
