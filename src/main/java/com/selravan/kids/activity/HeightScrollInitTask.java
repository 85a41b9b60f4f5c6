/*
 * Scrolls the ruler so height h sits at (200 - h) × pxPerUnit, e.g. height 120 at 2 px per unit
 * gives y 160, then attaches a listener that turns each scroll back into a height.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.view.MyScrollView;

/** 身高尺滚到初始身高，之后滚动即改身高 **/
class HeightScrollInitTask implements Runnable {
	final SetWeightAndHeightActivity activity;

	HeightScrollInitTask(SetWeightAndHeightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.heightScrollView.scrollTo(0, (int) ((200 - activity.userInfo.height) * activity.pxPerUnit));
		activity.heightScrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y) {
				activity.userInfo.height = activity.pxToHeight(y);
				activity.numberValueText.setText(String.valueOf(activity.userInfo.height));
			}
		});
	}
}
