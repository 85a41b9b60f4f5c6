/*
 * Returns the tapped place to the caller as name, address, latitude and longitude extras with
 * RESULT_OK, then closes the search screen.
 */
package com.selravan.kids.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selravan.kids.model.PoiItem;

/** 选中一个地点，带着名称和经纬度返回 **/
class PoiItemClickListener implements AdapterView.OnItemClickListener {
	final SearchActivity activity;

	PoiItemClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position indexes poiInfos directly, so the list must have no header rows.
		PoiItem poi = activity.poiInfos.get(position);
		Intent data = new Intent();
		data.putExtra("name", poi.name);
		data.putExtra("address", poi.address);
		data.putExtra("latitude", poi.latitude);
		data.putExtra("longitude", poi.longitude);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
