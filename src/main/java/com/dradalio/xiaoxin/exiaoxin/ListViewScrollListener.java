/*
 * Closes the class popup as soon as the old class-time list leaves the idle state, whether from a
 * touch scroll or a fling.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.widget.AbsListView;

/**
 * 旧班级时光页面的列表开始滚动时, 收起班级弹出列表。
 */
public class ListViewScrollListener implements AbsListView.OnScrollListener {

	private ClassTimeActivity activity;

	public ListViewScrollListener(ClassTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// classPopup is checked for null first, so scrolling before the popup exists does nothing.
		if (scrollState != SCROLL_STATE_IDLE && activity.classPopup != null && activity.classPopup.isShowing()) {
			activity.classPopup.dismiss();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
