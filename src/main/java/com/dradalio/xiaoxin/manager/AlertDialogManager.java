/*
 * Builds a two-button confirmation dialog from the dialog_alert layout and remembers the most
 * recently created one, so cancelAlertDialog can dismiss it. One shared instance comes from
 * getInstance.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 确认对话框: 一段提示和左右两个按钮。按钮只调用传入的监听器, 由监听器决定是否关闭。
 */
public class AlertDialogManager {

	private static AlertDialogManager alertDialogManager = null;
	private Dialog alertDialog;

	public static AlertDialogManager getInstance() {
		if (alertDialogManager == null) {
			alertDialogManager = new AlertDialogManager();
		}
		return alertDialogManager;
	}

	public Dialog createAlertDialog(Context context, String content, String leftText,
			String rightText, View.OnClickListener leftListener,
			View.OnClickListener rightListener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		TextView tvContent = (TextView) view.findViewById(R.id.alert_content);
		Button btnLeft = (Button) view.findViewById(R.id.alert_left);
		Button btnRight = (Button) view.findViewById(R.id.alert_right);
		tvContent.setText(content);
		btnLeft.setText(leftText);
		btnRight.setText(rightText);
		btnLeft.setOnClickListener(leftListener);
		btnRight.setOnClickListener(rightListener);

		// Overwrites the stored dialog, so cancelAlertDialog reaches only the latest one. Touching
		// outside the dialog or pressing back also cancels it.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.setContentView(view);
		return alertDialog;
	}

	public void cancelAlertDialog() {
		if (alertDialog != null) {
			// Dismiss errors are printed and swallowed; the field is not cleared, so later calls
			// try the same dialog again.
			try {
				alertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
