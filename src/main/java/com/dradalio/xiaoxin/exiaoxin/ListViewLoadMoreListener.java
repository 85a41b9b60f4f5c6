/*
 * Forwards the custom list's load-more callback to ClassTimeActivity.loadMoreEvents and keeps no
 * state of its own.
 */
package com.dradalio.xiaoxin.exiaoxin;

import com.dradalio.xiaoxin.view.CustomListView;

/**
 * 旧班级时光页面滑到底部: 加载更旧的动态(先读缓存, 缓存没有再问服务器)。
 */
public class ListViewLoadMoreListener implements CustomListView.OnLoadMoreListener {

	private ClassTimeActivity activity;

	public ListViewLoadMoreListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadMoreEvents();
	}
}
