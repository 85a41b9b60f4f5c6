package com.prinotro.www.act;

import com.selravan.kids.activity.MapOfflineActivity;

/**
 * 百度离线地图管理界面: 与孩子端的离线地图管理(MapOfflineActivity)是同一个界面。
 */
public class OfflineMapBaidu extends MapOfflineActivity {
}
