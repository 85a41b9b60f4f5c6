/*
 * Builds a non-cancellable update prompt from an inflated layout, filling in the message and the
 * confirm button text and attaching the caller's click listener. A lazily created singleton keeps
 * the most recently built dialog.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

public class AlertDialogUpdateManager {
	private Dialog alertDialog;
	private static AlertDialogUpdateManager alertDialogUpdateManager = null;

	/**
	 * Created on the first call and reused afterwards; each createAlertUpDateDialog call replaces
	 * the stored dialog.
	 */
	public static AlertDialogUpdateManager getInstance() {
		if (alertDialogUpdateManager == null) {
			alertDialogUpdateManager = new AlertDialogUpdateManager();
		}
		return alertDialogUpdateManager;

	}

	public Dialog createAlertUpDateDialog(Context context,String msg,String sureBtnMsg,View.OnClickListener surelistener) {
		// 加载view
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_update_dialog, null);

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.alertdialog);

		TextView tv_title = (TextView) view.findViewById(R.id.tvPromptMsg);

		Button btnSure = (Button) view.findViewById(R.id.btnSure);
		
		btnSure.setText(sureBtnMsg);

		tv_title.setText(msg);

		btnSure.setOnClickListener(surelistener);

		// The dialog ignores the back key and touches outside it, so the caller has to dismiss it,
		// for example from surelistener.
		alertDialog = new Dialog(context, R.style.textDialogStyle);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
}
