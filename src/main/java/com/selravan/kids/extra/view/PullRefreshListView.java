/*
 * ListView that starts a refresh when the user drags down far enough from the top. onTouchEvent
 * records where a touch began and checks the distance on release; refreshing blocks further
 * triggers until onRefreshComplete clears it and writes the time into the header.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头的ListView：头部占第0行，所以数据行的位置比数据下标大一
 */
public class PullRefreshListView extends ListView {
	private final TextView headerView;
	private DialogListener listener;
	private boolean canRefresh;
	private boolean refreshing;
	private float downY;

	public PullRefreshListView(Context context) {
		this(context, null);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setPadding(0, 20, 0, 20);
		headerView.setGravity(android.view.Gravity.CENTER);
		headerView.setText("下拉刷新");
		// The header is added as non-selectable, so tapping it does not fire item clicks.
		addHeaderView(headerView, null, false);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setPullRefreshListener(DialogListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerView.setText("下拉刷新\n" + time);
	}

	public void onRefreshComplete(String time) {
		refreshing = false;
		setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		// Example: with a header 80 px tall, release must come more than 140 px below the press.
		// canRefresh starts false, so nothing triggers until setCanRefresh(true).
		case MotionEvent.ACTION_UP:
			// 在顶部向下拉过头部高度即刷新
			if (canRefresh && !refreshing && listener != null && getFirstVisiblePosition() == 0
					&& ev.getY() - downY > headerView.getHeight() + 60) {
				refreshing = true;
				headerView.setText("正在刷新...");
				listener.onRefresh();
			}
			break;
		}
		// Every event is passed on to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
