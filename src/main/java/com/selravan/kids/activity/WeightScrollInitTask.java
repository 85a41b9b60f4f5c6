/*
 * Scrolls the weight ruler to the stored weight and only then attaches the listener that turns
 * each scroll position back into a weight and shows it.
 */
package com.selravan.kids.activity;

import com.selravan.kids.extra.view.MyScrollView;

/** 体重尺滚到初始体重，之后滚动即改体重 **/
class WeightScrollInitTask implements Runnable {
	final SetWeightAndHeightActivity activity;

	WeightScrollInitTask(SetWeightAndHeightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Offset by 5 units, so with pxPerUnit 10 a weight of 20 scrolls to (20 - 5) * 10 = 150
		// px.
		activity.weightScrollView.scrollTo((int) ((activity.userInfo.weight - 5) * activity.pxPerUnit), 0);
		// Registered after scrollTo, so the initial programmatic scroll is not fed back through
		// pxToWeight.
		activity.weightScrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y) {
				activity.userInfo.weight = activity.pxToWeight(x);
				activity.numberValueText.setText(String.valueOf(activity.userInfo.weight));
			}
		});
	}
}
