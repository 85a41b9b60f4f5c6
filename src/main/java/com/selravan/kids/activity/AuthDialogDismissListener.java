/*
 * Click handler that only dismisses the main activity's accessDialog; the activity reference is
 * kept for that alone.
 */
package com.selravan.kids.activity;

import android.view.View;

class AuthDialogDismissListener implements View.OnClickListener {
	final MyMainActivity activity;

	AuthDialogDismissListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.accessDialog.dismiss();
	}
}
