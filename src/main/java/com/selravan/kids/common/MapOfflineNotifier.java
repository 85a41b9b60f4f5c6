/*
 * Calls notifyDataSetChanged only when the list's adapter is a BaseAdapter. No adapter, or a
 * wrapper adapter such as the one ListView uses once headers are added, is skipped.
 */
package com.selravan.kids.common;

import android.widget.ListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * 离线地图的本地城市列表变化后刷新它
 */
public class MapOfflineNotifier {
	public static void notifyChanged(ListView localMapView) {
		ListAdapter adapter = localMapView.getAdapter();
		if (adapter instanceof BaseAdapter)
			((BaseAdapter) adapter).notifyDataSetChanged();
	}
}
