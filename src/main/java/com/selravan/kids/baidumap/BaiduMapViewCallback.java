/*
 * One-method interface, so a host can receive the map's created view through an anonymous class.
 */
package com.selravan.kids.baidumap;

import android.view.View;

/**
 * 地图Fragment创建好视图后交给宿主
 */
public interface BaiduMapViewCallback {
	void baidumapView(View view);
}
