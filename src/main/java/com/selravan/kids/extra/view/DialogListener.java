/*
 * Callback interface whose methods all have defaults, so implementers override only the ones they
 * use.
 */
package com.selravan.kids.extra.view;

/**
 * 下拉刷新/对话框的回调。下拉刷新调用 onRefresh，默认当作确认
 */
public interface DialogListener {
	default void onConfirm() {
	}

	default void onCancel() {
	}

	default void onRefresh() {
		onConfirm();
	}

	default void onLoadMore() {
	}
}
