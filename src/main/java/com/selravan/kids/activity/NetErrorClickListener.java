/*
 * Tapping the view this listener is attached to opens the system wireless settings screen, so the
 * user can switch on a connection.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class NetErrorClickListener implements View.OnClickListener {
	final MyMainActivity activity;

	NetErrorClickListener(MyMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
