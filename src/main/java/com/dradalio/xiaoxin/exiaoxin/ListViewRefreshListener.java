/*
 * Forwards the custom list's pull-to-refresh callback to ClassTimeActivity.searchEvents and keeps
 * no state of its own.
 */
package com.dradalio.xiaoxin.exiaoxin;

import com.dradalio.xiaoxin.view.CustomListView;

/**
 * 旧班级时光页面下拉刷新: 向服务器取新动态和改动。
 */
public class ListViewRefreshListener implements CustomListView.OnRefreshListner {

	private ClassTimeActivity activity;

	public ListViewRefreshListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.searchEvents();
	}
}
