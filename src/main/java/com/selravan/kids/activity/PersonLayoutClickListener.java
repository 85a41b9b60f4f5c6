/*
 * Closes the child selection panel when the view it listens to is tapped.
 */
package com.selravan.kids.activity;

import android.view.View;

class PersonLayoutClickListener implements View.OnClickListener {
	final MyMainActivity activity;

	PersonLayoutClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.closeSelectPerson();
	}
}
