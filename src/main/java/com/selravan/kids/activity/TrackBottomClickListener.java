/*
 * Click handler for the track bottom bar that hides the track change layout on the main activity
 * for whichever view was clicked.
 */
package com.selravan.kids.activity;

import android.view.View;

class TrackBottomClickListener implements View.OnClickListener {
	final MyMainActivity activity;

	TrackBottomClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideTrackChangeLayout();
	}
}
