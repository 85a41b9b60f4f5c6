/*
 * Creates loading dialogs from the dialog_loading layout and keeps at most one. Creating a new
 * dialog first dismisses the previous one, and cancelDialog dismisses the current one and forgets
 * it.
 */
package com.dradalio.xiaoxin.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 加载中对话框。只保留最近创建的一个, cancelDialog 关闭它; 没有对话框时什么也不做。
 */
public class DialogManager {

	private static DialogManager dialogManager = null;
	private Dialog loadingDialog;

	public static DialogManager getInstance() {
		if (dialogManager == null) {
			dialogManager = new DialogManager();
		}
		return dialogManager;
	}

	/**
	 * 创建(不显示)一个带文字的加载对话框, 调用方再 show()。
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// 新的对话框替换旧的之前, 先关掉旧的
		cancelDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView tipText = (TextView) view.findViewById(R.id.loading_text);
		tipText.setText(msg);
		loadingDialog = new Dialog(context, R.style.textDialogStyle);
		// Outside touches don't close it, but setCancelable(true) lets the back key cancel it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(view);
		return loadingDialog;
	}

	public void cancelDialog() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				// 所在的界面已经关闭
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so a second cancelDialog call does nothing.
			loadingDialog = null;
		}
	}
}
