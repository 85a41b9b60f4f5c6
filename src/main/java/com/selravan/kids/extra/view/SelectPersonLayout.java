/*
 * Wraps a pull-to-refresh list on a translucent black backdrop that starts hidden. Callers wire
 * the refresh listener, item clicks and adapter through it, and show or hide it with the open and
 * close methods.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 选择孩子的下拉列表
 */
public class SelectPersonLayout extends FrameLayout {
	private final PullRefreshListView listView;

	public SelectPersonLayout(Context context) {
		super(context);
		setBackgroundColor(0x88000000);
		listView = new PullRefreshListView(context);
		listView.setCanRefresh(true);
		listView.setBackgroundColor(0xffffffff);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Hidden until animateOpen is called.
		setVisibility(View.GONE);
	}

	public void setRefreshListener(DialogListener listener) {
		listView.setPullRefreshListener(listener);
	}

	public void setLvItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * Passes the time text straight to the list to end its refresh state.
	 */
	public void onRefreshComplete(String time) {
		listView.onRefreshComplete(time);
	}

	/**
	 * Only toggles visibility and runs no animation; animateClose and Close both hide it in the
	 * same way.
	 */
	public void animateOpen() {
		setVisibility(View.VISIBLE);
	}

	public void animateClose() {
		setVisibility(View.GONE);
	}

	public void Close() {
		setVisibility(View.GONE);
	}
}
