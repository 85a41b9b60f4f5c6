/*
 * Subclass of ConsumingPagerSlidingTabStrip that refreshes a public reference to the first tab
 * view whenever a pager is attached.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 防拐防丢页的顶部标签条：同 ConsumingPagerSlidingTabStrip，另把第一个标签放在 firstTab 里，
 * 页面可以改它的文字(如选了地区后显示地区名)。每次 setViewPager 重建标签后更新。
 */
public class PagerSlidingTabStrip extends ConsumingPagerSlidingTabStrip {

	public TextView firstTab;

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setViewPager(ViewPager pager) {
		super.setViewPager(pager);
		// The strip's first child is taken as the tab container and its tabs as TextViews; with no
		// tabs firstTab becomes null, so callers must check it.
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		firstTab = tabs.getChildCount() > 0 ? (TextView) tabs.getChildAt(0) : null;
	}
}
