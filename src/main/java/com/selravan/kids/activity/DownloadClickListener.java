/*
 * Click handler for a downloaded city with an update package: it asks the offline map to update
 * that city ID, then redraws the list and notifies the local map view, leaving the local list
 * unchanged.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.selravan.kids.common.MapOfflineNotifier;

class DownloadClickListener implements 	View.OnClickListener {
	final OfflineCityAdapter adapter;
	final MKOLUpdateElement element;
	DownloadClickListener(OfflineCityAdapter adapter,MKOLUpdateElement ele){
		this.adapter = adapter;
		this.element = ele;
	}

	@Override
	public void onClick(View view) {
		adapter.mapActivity.offlineMap.update(element.cityID);
		adapter.notifyDataSetChanged();
		MapOfflineNotifier.notifyChanged(adapter.mapActivity.localMapView);
	}

}
