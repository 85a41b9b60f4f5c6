/*
 * Gives the watch screens shared helpers and keeps PrinoTroGlobal's list of open screens current.
 * Each instance is added in onCreate and removed in onDestroy, which is what lets
 * finishAllActivity reach it.
 */
package com.prinotro.www;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galverex.mytools.CustomDialog.CustomProgressDialog;

/**
 * 手表部分界面的基类: 提示、等待框、收起键盘; 打开的界面记在 PrinoTroGlobal 里。
 */
public class ActivityBase extends Activity {

	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrinoTroGlobal.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes, since a dialog left showing on a
		// destroyed activity leaks its window.
		stopProgressDialog();
		PrinoTroGlobal.removeActivity(this);
		super.onDestroy();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void startProgressDialog(String message) {
		// The message is set only when the dialog is created, so a second call before
		// stopProgressDialog shows the earlier message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
