/*
 * Caches one offline-city row's child views in the view tag so recycled rows are rebound without
 * repeated lookups.
 */
package com.selravan.kids.activity;

import android.widget.ImageView;
import android.widget.TextView;

//改进ListView
class ViewHolder {
	final OfflineCityAdapter adapter;
	TextView cityNameText;
	ImageView deleteButton;
	TextView statusText;
	
	ViewHolder(OfflineCityAdapter o) {
		this.adapter = o;
	}
}
