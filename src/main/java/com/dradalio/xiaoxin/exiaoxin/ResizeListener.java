/*
 * Decides each show or hide step on the UI thread from whether the root layout grew or shrank.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

import com.dradalio.xiaoxin.view.ResizeLayout;

/**
 * 发布页面根布局大小变化(软键盘弹出或收起)时调整表情栏: 变小(键盘弹出)时显示表情栏, 不显示箭头;
 * 变大(键盘收起)时, 表情网格开着就留下表情栏, 否则表情栏和箭头都收起。在布局结束后执行。
 */
public class ResizeListener implements ResizeLayout.OnResizeListener {

	private PublishClazzActivity activity;

	public ResizeListener(PublishClazzActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// Only the height comparison matters; a width change with equal height takes the "larger"
		// branch.
		final boolean smaller = h < oldh;
		// Posting to facePanel defers the visibility changes until after the current layout pass.
		activity.facePanel.post(new Runnable() {
			@Override
			public void run() {
				if (smaller) {
					activity.facePanel.setVisibility(View.VISIBLE);
					activity.faceArrow.setVisibility(View.GONE);
				} else if (activity.faceGrid.getVisibility() == View.VISIBLE) {
					activity.facePanel.setVisibility(View.VISIBLE);
				} else {
					activity.facePanel.setVisibility(View.GONE);
					activity.faceArrow.setVisibility(View.GONE);
				}
			}
		});
	}
}
