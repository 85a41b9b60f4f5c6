/*
 * Adds nothing to ConsumingPagerSlidingTabStrip beyond its three constructors, giving this tab
 * strip a type of its own.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 走失详情页(详情、评论、线索)的顶部标签条，同 ConsumingPagerSlidingTabStrip。
 */
public class PagerSlidingTabStrip_Desc extends ConsumingPagerSlidingTabStrip {

	public PagerSlidingTabStrip_Desc(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip_Desc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip_Desc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
