/*
 * List item handler that closes the main activity's accessDialog on any item tap, whatever
 * position was chosen.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

class AuthPassItemClickListener implements AdapterView.OnItemClickListener {
	final MyMainActivity activity;

	AuthPassItemClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.accessDialog.dismiss();
	}
}
