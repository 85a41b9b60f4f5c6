/*
 * Any item tap closes the child selection panel, whatever the position; no child is selected here.
 */
package com.selravan.kids.activity;

import android.view.View;
import android.widget.AdapterView;

class PersonItemClickListener implements AdapterView.OnItemClickListener {
	final MyMainActivity activity;

	PersonItemClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.closeSelectPerson();
	}
}
