/*
 * When the publish screen's layout gets shorter, as it does when the keyboard opens, hides the
 * emoticon grid and bar.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.view.View;

import com.dradalio.xiaoxin.view.ResizeLayout;

/**
 * 发布班级时光页面: 输入法弹出(页面变矮)时收起表情格子和表情条。
 */
public class OnResizeListener2 implements ResizeLayout.OnResizeListener {

	private PublishClazzTimeActivity activity;

	public OnResizeListener2(PublishClazzTimeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// oldh is 0 on the first layout pass, which is skipped; only a real shrink, such as 1200
		// to 700, triggers the hide.
		if (oldh != 0 && h < oldh) {
			// The visibility change is posted rather than applied during the resize callback, so
			// it runs after the current layout pass.
			activity.emojiGrid.post(new Runnable() {
				@Override
				public void run() {
					activity.emojiGrid.setVisibility(View.GONE);
					activity.emojiBar.setVisibility(View.GONE);
				}
			});
		}
	}
}
