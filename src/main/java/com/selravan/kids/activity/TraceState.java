/*
 * Plain enum whose ordinal() values follow declaration order, so clear, location and locusplay
 * give 0, 1 and 2.
 */
package com.selravan.kids.activity;

/**
 * 地图的状态：清空、定位跟踪、轨迹回放
 */
enum TraceState {
	clear, location, locusplay
}
