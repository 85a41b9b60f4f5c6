/*
 * Click handler the adapter attaches to rows whose download ratio is not 100. It removes the
 * partial map by city ID, drops the element from the local list, then refreshes the adapter, the
 * map-change notifier and the hot-city list.
 */
package com.selravan.kids.activity;

import android.view.View;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.selravan.kids.common.MapOfflineNotifier;

class DeleteProgressClickListener implements View.OnClickListener {
	final OfflineCityAdapter adapter;
	final MKOLUpdateElement element;

	DeleteProgressClickListener(OfflineCityAdapter adapter,
			MKOLUpdateElement ele) {
		this.adapter = adapter;
		this.element = ele;
	}

	@Override
	public void onClick(View view) {
		adapter.mapActivity.offlineMap.remove(element.cityID);
		adapter.mapActivity.localMapList.remove(element);
		adapter.notifyDataSetChanged();
		MapOfflineNotifier.notifyChanged(adapter.mapActivity.localMapView);
		adapter.mapActivity.refreshHotCityList();
	}

}
